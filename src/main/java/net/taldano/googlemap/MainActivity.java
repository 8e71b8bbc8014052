/*
 * Builds the launcher menu from MENU_NAMES into a ListView through SetAdapter and routes a tap by
 * its position to the map, payment, payment list or user screen. The position is the only link
 * between a label and its screen, so the order of MENU_NAMES and the branches of onMenuClick must
 * change together.
 */
package net.taldano.googlemap;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import net.taldano.googlemap.adapter.SetAdapter;
import net.taldano.googlemap.bean.SetBean;

/**
 * The launcher: a menu of the map, the membership, the purchase records and the user settings.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Index order matters: 0 map, 1 membership, 2 purchase records, 3 settings, matching
     * onMenuClick.
     */
    private static final String[] MENU_NAMES = {"查看地图", "会员中心", "购买记录", "用户设置"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        TextView textView = findViewById(R.id.navigation_title);
        textView.setText(R.string.app_name);

        List<SetBean> menuList = new ArrayList<>();
        for (String menuName : MENU_NAMES) {
            SetBean bean = new SetBean();
            // Every entry shares the same icon; only the label differs.
            bean.iconId = R.drawable.ic_menu;
            bean.menuName = menuName;
            menuList.add(bean);
        }
        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(new SetAdapter(this, R.layout.item_set, menuList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onMenuClick(position);
            }
        });
    }

    private void onMenuClick(int position) {
        Intent intent;
        if (position == 0) {
            intent = new Intent(this, MapActivity.class);
            // The map screen needs its page address and title as the "url" and "name" extras; the
            // starting centre is given as lng then lat in the query.
            intent.putExtra("url", "https://www.taldano.net/app/amap/map.html?lng=116.397503&lat=39.907934");
            intent.putExtra("name", "查看地图");
        } else if (position == 1) {
            intent = new Intent(this, PayActivity.class);
        } else if (position == 2) {
            intent = new Intent(this, PayListActivity.class);
        } else {
            intent = new Intent(this, UserActivity.class);
        }
        startActivity(intent);
    }

    public void onBackClick(View view) {
        finish();
    }
}
