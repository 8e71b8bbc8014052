/*
 * The app's start here: with the app server's replacement running on 127.0.0.1, Robolectric
 * starts the screen that the manifest's launcher intent names and prints what it shows.
 * Run it with: mvn -q test -Dtest=AppStart
 */
package net.taldano.googlemap;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ListView;
import android.widget.TextView;

import net.taldano.appserver.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppServer server = new AppServer(0);
        AppConfig.BASE_URL = server.baseUrl();
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
            Activity activity = Robolectric.buildActivity(
                    Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
            System.out.println("app server: " + server.baseUrl());
            System.out.println("started " + info.activityInfo.name + ": "
                    + ((TextView) activity.findViewById(R.id.navigation_title)).getText());
            ListView listView = activity.findViewById(R.id.listView);
            for (int i = 0; i < listView.getCount(); i++) {
                TextView name = listView.getAdapter().getView(i, null, listView).findViewById(R.id.name);
                System.out.println("  " + name.getText());
            }
        } finally {
            server.stop();
        }
    }
}
