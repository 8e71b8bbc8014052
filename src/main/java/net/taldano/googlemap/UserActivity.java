/*
 * Shows the signed-in AGConnect user's phone number and nickname, and handles the account screen's
 * buttons. onCreate reads the current user once into userInfo and fills the two views. updateUser
 * reads the user again after a change. A nickname change runs in a set order: a length check, then
 * a profile update through the auth SDK, then, on success, a server sync through ApiService, after
 * which the activity finishes. Logout asks for confirmation before signing out. Log-off and
 * password change each open a separate activity.
 */
package net.taldano.googlemap;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.auth.AGConnectUser;
import com.huawei.agconnect.auth.ProfileRequest;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;

import net.taldano.googlemap.api.ApiService;
import net.taldano.googlemap.model.BaseResp;
import net.taldano.googlemap.utils.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserActivity extends AppCompatActivity {

    /**
     * Cached current user. It stays null when no one is signed in, and then both views keep their
     * layout text.
     */
    private AGConnectUser userInfo;
    private TextView txPhoneNumber;
    private EditText etNickName;
    private Button btnEditName;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);

        final TextView settingTitle = findViewById(R.id.navigation_title);
        settingTitle.setText("用户设置");
        txPhoneNumber = findViewById(R.id.tv_phoneNumber);
        etNickName = findViewById(R.id.et_nickName);
        btnEditName = findViewById(R.id.btn_modify_nickname);

        // 获取当前用户对象
        if (AGConnectAuth.getInstance() != null) {
            // The result may be null, which the next check covers before any getter is called.
            userInfo = AGConnectAuth.getInstance().getCurrentUser();
        }
        if (userInfo != null) {
            String phone = userInfo.getPhone();
            showUserPhone(phone);
            String nickName = userInfo.getDisplayName();
            showNickName(nickName, phone);
        }
    }

    private void showUserPhone(String phone) {
        txPhoneNumber.setText(StringUtils.localPhone(phone));
    }

    private void showNickName(String dpName, String phone) {
        etNickName.setText(StringUtils.userNickName(dpName, phone));
    }

    public void onLogOffClick(View view) {
        //注销
        startActivity(new Intent(view.getContext(), LogoffActivity.class));
    }

    public void onBackClick(View v) {
        finish();
    }

    public void onLogoutClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("确定退出登录？");
        // Sign-out and finish happen only on the positive button. The negative button just prints
        // to standard output and leaves the dialog to close.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                AGConnectAuth.getInstance().signOut();
                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                System.out.println("点了取消");
            }
        });
        builder.show();
    }

    // 修改昵称
    public void onModifyNickNameClick(View view) {
        String nickName = etNickName.getText().toString().trim();
        // The bounds are inclusive on the trimmed text. "ab" (2) and a six-character name pass.
        // One or seven characters show the toast and leave the field editable.
        if (nickName.length() >= 2 && nickName.length() <= 6) {
            btnEditName.setText("修改");
            // The field is disabled before the asynchronous update starts, so the submitted text
            // cannot be edited while the request runs.
            etNickName.setEnabled(false);
            updateNickName(nickName);
        } else {
            Toast.makeText(this, "昵称长度2至6个字符", Toast.LENGTH_SHORT).show();
        }
    }

    // 修改用户密码
    public void onModifyPasswordClick(View view) {
        startActivity(new Intent(view.getContext(), ChangePwdActivity.class));
    }

    public void updateNickName(String newName) {
        ProfileRequest request = new ProfileRequest.Builder()
                .setDisplayName(newName)
                .build();
        // The server sync starts only from the success listener, so a failed profile update never
        // reaches updateUser and only shows a toast.
        AGConnectAuth.getInstance().getCurrentUser().updateProfile(request)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Toast.makeText(UserActivity.this, "修改成功.", Toast.LENGTH_SHORT).show();
                        updateUser();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Toast.makeText(UserActivity.this, "修改昵称失败:" + e, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    public void updateUser() {
        if (AGConnectAuth.getInstance() != null) {
            // Re-reads the user from the auth SDK instead of relying on the copy taken in
            // onCreate.
            userInfo = AGConnectAuth.getInstance().getCurrentUser();
        }
        if (userInfo != null) {
            String uid = userInfo.getUid();

            String name = userInfo.getDisplayName();
            // The phone goes through the same StringUtils.localPhone call as the on-screen number,
            // so the server receives what the user sees.
            String mobile = StringUtils.localPhone(userInfo.getPhone());
            Call<BaseResp> call = ApiService.getInstance().updateUser(uid, name, mobile);
            // Both the response and failure callbacks finish the activity. If userInfo is null, no
            // call is made and the screen stays open.
            call.enqueue(new Callback<BaseResp>() {
                @Override
                public void onResponse(Call<BaseResp> call, Response<BaseResp> response) {
                    BaseResp resp = response.body();
                    // Retrofit gives a null body for non-2xx responses, hence the check before
                    // logging.
                    if (resp != null) {
                        Log.d("XDY", "addUser" + resp.msg);
                    }
                    finish();
                }

                @Override
                public void onFailure(Call<BaseResp> call, Throwable t) {
                    t.printStackTrace();
                    finish();
                }

            });
        }

    }
}
