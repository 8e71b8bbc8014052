/*
 * Shows the signed-in user's purchase records in a list that is fetched from the backend on every
 * resume. onResume reads the current user from the AGConnect auth SDK. Without a user it opens
 * LoginActivity once, and if the user returns still signed out it closes itself. With a user,
 * getPayList enqueues the request, and its callback copies each returned record into payList,
 * hands that list to the adapter, and switches between the list and the empty-state view through
 * showEmpty.
 */
package net.taldano.googlemap;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.auth.AGConnectUser;

import java.util.ArrayList;
import java.util.List;

import net.taldano.googlemap.adapter.PayListAdapter;
import net.taldano.googlemap.api.ApiService;
import net.taldano.googlemap.bean.PayListBean;
import net.taldano.googlemap.model.PayListResp;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PayListActivity extends AppCompatActivity {

    /**
     * Created on the first response and cleared on each later one, so repeated resumes refill the
     * same list instead of appending duplicates.
     */
    private List<PayListBean> payList;
    PayListAdapter mAdapter;
    private ListView listView;
    private TextView emptyView;
    private AGConnectUser userInfo;

    /**
     * Remembers that the login screen was already started, so a second resume without a user
     * finishes this activity instead of reopening login.
     */
    private boolean loginLaunched = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_list);

        TextView textView = findViewById(R.id.navigation_title);
        textView.setText("购买记录");

        //设置Listview 绑定的View
        listView = findViewById(R.id.listView);
        emptyView = findViewById(R.id.tv_empty);
        //创建自定义ListAdapter对象
        mAdapter = new PayListAdapter(this);
        //设置Adapter
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AGConnectAuth.getInstance() != null) {
            userInfo = AGConnectAuth.getInstance().getCurrentUser();
        }
        if (userInfo == null) {
            if(!loginLaunched) {
                loginLaunched = true;
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            } else {
                finish();
            }
        } else {
            // Reset once a user exists, so a later resume with no user starts the login screen
            // again rather than finishing.
            loginLaunched = false;
            getPayList(userInfo.getUid());
        }
    }

    public void getPayList(String uid){
        ApiService.getInstance().getPayList(uid).enqueue(new Callback<PayListResp>() {
            public void onResponse(Call<PayListResp> call, final Response<PayListResp> response) {
                // The callback can arrive after the activity has started finishing, and in that
                // case the views are left untouched.
                if(isFinishing()) return;

                PayListResp payListResp = response.body();
                // Retrofit leaves the body null for unsuccessful HTTP responses, and that case is
                // shown the same way as an empty result.
                if(payListResp == null) {
                    showEmpty(true);
                    return;
                }
                if(payList == null) {
                    payList = new ArrayList<>();
                } else {
                    payList.clear();
                }
                if(payListResp.payList!= null && payListResp.payList.size() > 0) {
                    showEmpty(false);
                    PayListBean bean;
                    // Each response record is copied field by field into a new bean, so payList
                    // never holds the response's own objects.
                    for(int i=0; i<payListResp.payList.size(); i++){
                        bean = new PayListBean();
                        bean.uid = payListResp.payList.get(i).uid;
                        bean.orderid = payListResp.payList.get(i).orderid;
                        bean.status = payListResp.payList.get(i).status;
                        bean.paytotal = payListResp.payList.get(i).paytotal;
                        bean.create_time = payListResp.payList.get(i).create_time;
                        bean.pay_time = payListResp.payList.get(i).pay_time;
                        payList.add(bean);
                    }
                    mAdapter.addItem(payList);
                } else {
                    // The cleared list is still handed to the adapter before the empty view is
                    // shown.
                    mAdapter.addItem(payList);
                    showEmpty(true);
                }
                Log.d("XDY", "");
            }

            @Override
            public void onFailure(Call<PayListResp> call, Throwable t) {
                t.printStackTrace();

                if(!isFinishing()) {
                    showEmpty(true);
                }
            }
        });
    }

    /**
     * The null checks let this run before the views are bound, and the two views always end up in
     * opposite visibility states.
     */
    private void showEmpty(boolean isEmpty){
        if(emptyView != null)
            emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        if(listView != null)
            listView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    public void onBackClick(View view) {
        finish();
    }
}
