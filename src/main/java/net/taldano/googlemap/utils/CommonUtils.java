/*
 * Keeps the application context that init stores and uses it for package details and a stored
 * free-use counter. init, called from BaseApplication.onCreate, must come before any other call.
 */
package net.taldano.googlemap.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class CommonUtils {
    private static final String PREFS_NAME = "config";
    private static final String KEY_FREE_COUNT = "freeCount";
    private static Context context;

    public static void init(Context appContext) {
        // Holding the application context rather than an activity keeps no screen alive after it
        // closes.
        context = appContext.getApplicationContext();
    }

    //版本名称
    public static String getVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "1.0";
        }
    }

    //渠道名称, the CHANNEL meta-data of the manifest
    public static String getChannelName() {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                // An absent key, or no meta-data at all, gives "" rather than null.
                return info.metaData.getString("CHANNEL", "");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 免费试用次数: returns how many free uses were already taken, and counts this one.
     */
    public static int getFreeCount() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int count = prefs.getInt(KEY_FREE_COUNT, 0);
        // apply writes in the background but updates the in-memory value at once, so back-to-back
        // calls return 0, 1, 2 and so on. Each call counts as a use.
        prefs.edit().putInt(KEY_FREE_COUNT, count + 1).apply();
        return count;
    }
}
