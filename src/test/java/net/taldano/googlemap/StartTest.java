/*
 * Checks that the launcher intent for the app's package resolves to MainActivity, and that its
 * four-row menu starts the matching screen for each row it lists.
 */
package net.taldano.googlemap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestBase {

    @Test
    public void launcherShowsMenuAndEachRowOpensItsScreen() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("net.taldano.googlemap");
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launcher, 0);
        assertEquals(MainActivity.class.getName(), info.activityInfo.name);

        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("地图", ((TextView) main.findViewById(R.id.navigation_title)).getText().toString());
        ListView listView = main.findViewById(R.id.listView);
        // screens and names are parallel arrays indexed by row position, so the menu must list
        // map, membership, purchase records and user settings in that order.
        Class<?>[] screens = {MapActivity.class, PayActivity.class, PayListActivity.class, UserActivity.class};
        String[] names = {"查看地图", "会员中心", "购买记录", "用户设置"};
        assertEquals(4, listView.getCount());
        for (int i = 0; i < 4; i++) {
            android.view.View row = listView.getAdapter().getView(i, null, listView);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.name)).getText().toString());
            // Passing position i and id i fires the list's item click listener as a tap on that
            // row would. getNextStartedActivity then takes that row's intent off the queue, so
            // each loop checks only its own intent.
            listView.performItemClick(row, i, i);
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Only the map row carries extras: the page address with fixed longitude and latitude,
            // and the row's name as the title.
            if (i == 0) {
                assertEquals("https://www.taldano.net/app/amap/map.html?lng=116.397503&lat=39.907934",
                        next.getStringExtra("url"));
                assertEquals("查看地图", next.getStringExtra("name"));
            }
        }
    }
}
