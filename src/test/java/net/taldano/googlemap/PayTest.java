package net.taldano.googlemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.huawei.agconnect.auth.AGConnectUser;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import net.taldano.googlemap.adapter.PayListAdapter;
import net.taldano.googlemap.api.ApiService;
import net.taldano.googlemap.bean.PayListBean;
import net.taldano.googlemap.wxapi.WXPayEntryActivity;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends AppTestBase {

    private ActivityController<PayActivity> openPay() throws Exception {
        ActivityController<PayActivity> controller = Robolectric.buildActivity(PayActivity.class).setup();
        // R.id.btn_login is the button that starts a purchase; waiting for it to be enabled means
        // a test only acts once the screen allows buying.
        idleUntil(() -> controller.get().findViewById(R.id.btn_login).isEnabled());
        return controller;
    }

    private static void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Registering the com.tencent.mm package makes the package manager report WeChat as
        // installed. weChatNotInstalledGivesButtonsBack leaves this out so that the not-installed
        // branch runs.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static boolean checked(PayActivity pay, int id) {
        // A plan counts as selected when its ImageView's drawable was created from
        // ic_plan_checked; any other resource means it is not selected.
        return shadowOf(((ImageView) pay.findViewById(id)).getDrawable()).getCreatedFromResId() == R.drawable.ic_plan_checked;
    }

    @Test
    public void signedOutIsSentAway() {
        // No signUp ran, so there is no current user and the screen refuses at once.
        PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
        assertEquals("请先登录.", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void showsPlansAndMovesTheCheck() throws Exception {
        signUp("13700137001", "abc12345");
        PayActivity pay = openPay().get();
        // The prices match the server's plan prices in whole yuan (15, 68 and 118), shown with two
        // decimals.
        assertEquals("¥15.00", text(pay.getWindow().getDecorView(), R.id.tv_plan_month_price));
        assertEquals("¥68.00", text(pay.getWindow().getDecorView(), R.id.tv_plan_half_price));
        assertEquals("¥118.00", text(pay.getWindow().getDecorView(), R.id.tv_plan_year_price));
        assertEquals("¥27.00", text(pay.getWindow().getDecorView(), R.id.tv_plan_month_origin));
        assertEquals("¥90.00", text(pay.getWindow().getDecorView(), R.id.tv_plan_half_origin));
        assertEquals("¥180.00", text(pay.getWindow().getDecorView(), R.id.tv_plan_year_origin));
        assertTrue(text(pay.getWindow().getDecorView(), R.id.tipsView).length() > 0);
        // The half-year plan is the one selected when the screen opens; choosing the year plan
        // must move the check rather than add a second one.
        assertTrue(checked(pay, R.id.iv_plan_half));
        click(pay, "年度会员");
        assertTrue(checked(pay, R.id.iv_plan_year));
        assertFalse(checked(pay, R.id.iv_plan_half));

        click(pay, "VIP会员协议");
        Intent page = shadowOf(pay).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(AppConfig.VIP_PROTOCOL_PAGE_URL, page.getStringExtra("url"));
        click(pay, "购买记录");
        assertEquals(PayListActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void weChatNotInstalledGivesButtonsBack() throws Exception {
        signUp("13700137002", "abc12345");
        PayActivity pay = openPay().get();
        click(pay, "微信支付");
        // agreeRadio was left unchecked here, so the purchase first asks for agreement. Confirming
        // it checks the box, which the assertion further down relies on.
        confirmDialog();
        idleUntil(() -> "未安装微信，无法完成支付.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(((RadioButton) pay.findViewById(R.id.agreeRadio)).isChecked());
        assertTrue(pay.findViewById(R.id.btn_login).isEnabled());
    }

    @Test
    public void paidWeChatOrderOpensMembership() throws Exception {
        AGConnectUser user = signUp("13700137003", "abc12345");
        installWeChat();
        ActivityController<PayActivity> controller = openPay();
        PayActivity pay = controller.get();
        ((RadioButton) pay.findViewById(R.id.agreeRadio)).setChecked(true);
        WXAPIFactory.setNextPayResult(0);
        click(pay, "微信支付");
        idleUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
        // While the order is out at WeChat, the buy button stays disabled so that a second order
        // cannot start.
        assertFalse(pay.findViewById(R.id.btn_login).isEnabled());

        // markPaid returns true only if the user has an order, which proves the click created one.
        // It marks the newest order paid.
        assertTrue(server.markPaid(user.getUid()));
        Intent result = shadowOf(pay).getNextStartedActivity();
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, result).setup().get().isFinishing());
        // The pause and resume stand for coming back from WeChat. On resume, PayActivity checks
        // membership and sees the order marked paid above.
        controller.pause().resume();
        idleUntil(() -> "会员已开通".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(pay.isFinishing());
        assertTrue(BaseApplication.isVip());
    }

    @Test
    public void paidAlipayOrderOpensMembership() throws Exception {
        AGConnectUser user = signUp("13700137004", "abc12345");
        PayActivity pay = openPay().get();
        ((RadioButton) pay.findViewById(R.id.agreeRadio)).setChecked(true);
        PayTask.setNextResult("9000", "");
        click(pay, "支付宝支付");
        // markPaid returns false until the order for this user exists, so retrying it both waits
        // for the order and marks it paid.
        idleUntil(() -> server.markPaid(user.getUid()));
        idleUntil(() -> "会员已开通".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void cancelledPaymentsGiveButtonsBackAndMemberCannotBuyAgain() throws Exception {
        AGConnectUser user = signUp("13700137005", "abc12345");
        installWeChat();
        ActivityController<PayActivity> controller = openPay();
        PayActivity pay = controller.get();
        ((RadioButton) pay.findViewById(R.id.agreeRadio)).setChecked(true);
        click(pay, "支付宝支付");
        idleUntil(() -> "已取消支付".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(pay.findViewById(R.id.btn_alipay).isEnabled());
        // A 4000 status with a memo shows the memo itself as the toast.
        PayTask.setNextResult("4000", "系统繁忙");
        click(pay, "支付宝支付");
        idleUntil(() -> "系统繁忙".equals(ShadowToast.getTextOfLatestToast()));

        click(pay, "微信支付");
        idleUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
        Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(pay).getNextStartedActivity()).setup();
        // No setNextPayResult came before this payment. -2 is the WeChat SDK's user-cancel code,
        // which PayActivity records statically for its resume.
        assertEquals(-2, PayActivity.sLastWxPayErrCode);
        controller.pause().resume();
        idleUntil(() -> pay.findViewById(R.id.btn_login).isEnabled());
        assertFalse(pay.isFinishing());

        // The user now has three orders; markPaid marks only the newest, the WeChat one. Any paid
        // order makes the user a member, so the next purchase is refused at once.
        assertTrue(server.markPaid(user.getUid()));
        PayActivity again = openPay().get();
        click(again, "微信支付");
        assertEquals("您已是会员，无需重复购买.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordsSignedOutOpenSignInOnce() {
        ActivityController<PayListActivity> controller = Robolectric.buildActivity(PayListActivity.class).setup();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        // Still signed out after returning from sign-in, the records screen finishes instead of
        // opening sign-in again.
        controller.pause().resume();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void recordsShowPaidUnpaidAndEmpty() throws Exception {
        AGConnectUser user = signUp("13700137006", "abc12345");
        PayListActivity empty = Robolectric.buildActivity(PayListActivity.class).setup().get();
        idleUntil(() -> empty.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.listView).getVisibility());

        // Prices go in cents and must equal a plan price times 100, so 1500 and 6800 are the 15
        // and 68 plans.
        ApiService.getInstance().createOrder(user.getUid(), 1500, "wx").execute();
        ApiService.getInstance().createOrder(user.getUid(), 6800, "alipay").execute();
        // markPaid marks the newer order, the 6800 one. The server lists orders newest first, so
        // row 0 is the paid ¥68.00 and row 1 the unpaid ¥15.00.
        server.markPaid(user.getUid());
        PayListActivity records = Robolectric.buildActivity(PayListActivity.class).setup().get();
        ListView listView = records.findViewById(R.id.listView);
        idleUntil(() -> listView.getCount() == 2);
        View paid = listView.getAdapter().getView(0, null, listView);
        assertEquals("支付成功", text(paid, R.id.title));
        // The pay time is stamped by the server as yyyy-MM-dd HH:mm:ss, so the subtitle is 支付时间
        // followed by that stamp.
        assertTrue(text(paid, R.id.subtitle).matches("支付时间 \\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        assertEquals("¥68.00", text(paid, R.id.total));
        View unpaid = listView.getAdapter().getView(1, null, listView);
        assertEquals("未支付", text(unpaid, R.id.title));
        assertTrue(text(unpaid, R.id.subtitle).startsWith("下单时间 "));
        assertEquals("¥15.00", text(unpaid, R.id.total));
        assertEquals(View.GONE, records.findViewById(R.id.tv_empty).getVisibility());

        // A PayListBean left as constructed still renders, with an empty total rather than a
        // price.
        PayListBean free = new PayListBean();
        PayListAdapter adapter = new PayListAdapter(records);
        adapter.addItem(Collections.singletonList(free));
        assertEquals("", text(adapter.getView(0, null, listView), R.id.total));
    }
}
