package net.taldano.googlemap;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.auth.AGConnectUser;
import com.huawei.agconnect.auth.PhoneUser;
import com.huawei.agconnect.auth.VerifyCodeSettings;

import net.taldano.appserver.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs each test on a fresh app server replacement, signed out and with no config.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected AppServer server;

    @Before
    public void startServer() throws Exception {
        server = new AppServer(0);
        // ApiService rebuilds its client when this address changes, so each test talks to its own
        // server.
        AppConfig.BASE_URL = server.baseUrl();
        // Every test starts as a non-member with no config fetched.
        BaseApplication.config = null;
        // Signed out so no user carries over from an earlier test.
        AGConnectAuth.getInstance().signOut();
    }

    @After
    public void stopServer() {
        AGConnectAuth.getInstance().signOut();
        server.stop();
    }

    /** Runs the main looper, moving its clock on, until the condition holds. */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 300 rounds. Each sleeps 10 ms of real time for server threads and moves the
        // looper clock 100 ms: about 3 s real and 30 s looper time before failing.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Taps the view that shows text, through the nearest view that takes the tap. */
    protected static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        // The text often sits in a child of the clickable row, so climb to the first parent with a
        // listener.
        while (view != null && !view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        assertTrue("no control for " + text, view != null && view.performClick());
    }

    private static View find(View view, String text) {
        // A title that takes no taps is skipped, so a button sharing its text, such as 修改密码 or
        // 注销账号, is found instead.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())
                && (view.hasOnClickListeners() || view.getId() != R.id.navigation_title)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the positive button of the dialog shown last. */
    protected static void confirmDialog() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the button posted, so the request it starts is under way on return.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last verification code that the sign-in stand-in wrote to the log. */
    protected static String lastVerifyCode() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(AGConnectAuth.TAG);
        String msg = logs.get(logs.size() - 1).msg;
        // The code is the last space-separated word of the log message.
        return msg.substring(msg.lastIndexOf(' ') + 1);
    }

    /** Signs up and signs in a user straight on the sign-in stand-in. */
    protected static AGConnectUser signUp(String phone, String password) {
        AGConnectAuth auth = AGConnectAuth.getInstance();
        // Same 60 s interval as the screens, so a screen asking again right away is refused.
        auth.requestVerifyCode("86", phone, new VerifyCodeSettings.Builder().sendInterval(60).build());
        auth.createUser(new PhoneUser.Builder().setCountryCode("86").setPhoneNumber(phone)
                .setVerifyCode(lastVerifyCode()).setPassword(password).build());
        return auth.getCurrentUser();
    }
}
