/*
 * Drives the account screens under Robolectric against the sign-in service and the test app server
 * from AppTestBase. It covers sign-up and its refusals, sign-in, nickname change and sign-out,
 * password change by code, account deletion and the Alipay credential. type sets field text by id,
 * click taps controls by their visible text, and idleUntil waits for asynchronous steps.
 * lastVerifyCode reads codes back from the log, so a test must read a code right after the request
 * it belongs to.
 */
package net.taldano.googlemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.auth.AGConnectAuthCredential;
import com.huawei.agconnect.auth.AGConnectUser;
import com.huawei.agconnect.auth.AlipayAuthProvider;
import com.huawei.agconnect.auth.PhoneAuthProvider;
import com.huawei.agconnect.auth.internal.a.b;

import net.taldano.googlemap.api.ApiService;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {

    /**
     * Sets a field's text directly, without key events.
     */
    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void signUpCreatesUserAndTellsServer() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Each agreement link must open a page screen with its AppConfig address in the "url"
        // extra.
        String[][] links = {{"用户协议", AppConfig.PROTOCOL_PAGE_URL}, {"隐私政策", AppConfig.PRIVACY_PAGE_URL},
                {"VIP会员协议", AppConfig.VIP_PROTOCOL_PAGE_URL}};
        for (String[] link : links) {
            click(register, link[0]);
            assertEquals(link[1], shadowOf(register).getNextStartedActivity().getStringExtra("url"));
        }
        type(register, R.id.et_phoneNumber, "13800138001");
        click(register, "发送");
        // A send button reading "59 s" shows the request went through and the one-minute countdown
        // has ticked once.
        idleUntil(() -> "59 s".equals(((Button) register.findViewById(R.id.btn_send)).getText().toString()));
        type(register, R.id.et_verify_code, lastVerifyCode());
        type(register, R.id.et_password, "abc12345");
        click(register, "注册");
        // Registering without the agreement box ticked raises a dialog; confirming it ticks the
        // box, as the next assertion checks, and lets registration go on.
        confirmDialog();
        assertTrue(((RadioButton) register.findViewById(R.id.agreeRadio)).isChecked());
        idleUntil(register::isFinishing);

        AGConnectUser user = AGConnectAuth.getInstance().getCurrentUser();
        assertEquals("+86-13800138001", user.getPhone());
        // Sign-up also reports the user to the app server, with the default name "新用户" and the
        // phone without country code.
        assertEquals("新用户", server.user(user.getUid()).get("name"));
        assertEquals("13800138001", server.user(user.getUid()).get("mobile"));
    }

    @Test
    public void signUpErrorPaths() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // "12345678901" has 2 as its second digit, outside 3 to 9, so the screen refuses it before
        // any request.
        type(register, R.id.et_phoneNumber, "12345678901");
        click(register, "发送");
        assertEquals("请输入正确的手机号码.", ShadowToast.getTextOfLatestToast());

        type(register, R.id.et_phoneNumber, "13800138002");
        click(register, "发送");
        // One log entry under the auth tag means one code was sent.
        idleUntil(() -> ShadowLog.getLogsForTag(AGConnectAuth.TAG).size() == 1);
        // Picks a six-digit code that differs from the real one.
        String wrongCode = lastVerifyCode().equals("000000") ? "111111" : "000000";
        // A new screen has its own button, so the refusal below comes from the service's 60 s send
        // interval rather than from the first screen's countdown.
        RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(again, R.id.et_phoneNumber, "13800138002");
        click(again, "发送");
        idleUntil(() -> "发送太频繁了.".equals(ShadowToast.getTextOfLatestToast()));

        type(again, R.id.et_verify_code, wrongCode);
        type(again, R.id.et_password, "abc12345");
        ((RadioButton) again.findViewById(R.id.agreeRadio)).setChecked(true);
        click(again, "注册");
        assertEquals("验证码错误.", ShadowToast.getTextOfLatestToast());

        // An existing account for this number, created then signed out, makes a second
        // registration fail with "已注册用户." and keeps the screen open.
        signUp("13800138003", "abc12345");
        AGConnectAuth.getInstance().signOut();
        RegisterActivity taken = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(taken, R.id.et_phoneNumber, "13800138003");
        // No new code is requested, so the code from signUp's request is reused; it matches,
        // leaving the taken number as the only reason to fail.
        type(taken, R.id.et_verify_code, lastVerifyCode());
        type(taken, R.id.et_password, "abc12345");
        click(taken, "注册");
        confirmDialog();
        assertEquals("已注册用户.", ShadowToast.getTextOfLatestToast());
        assertFalse(taken.isFinishing());
    }

    @Test
    public void signInWithPassword() {
        signUp("13800138010", "abc12345");
        AGConnectAuth.getInstance().signOut();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Seven digits fail the number check before any sign-in call.
        type(login, R.id.et_phoneNumber, "1380013");
        click(login, "登录");
        assertEquals("请输入正确的手机号码.", ShadowToast.getTextOfLatestToast());

        type(login, R.id.et_phoneNumber, "13800138010");
        type(login, R.id.et_password, "wrong1234");
        click(login, "登录");
        // A wrong password fails and leaves nobody signed in.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("登录失败"));
        assertNull(AGConnectAuth.getInstance().getCurrentUser());

        type(login, R.id.et_password, "abc12345");
        click(login, "登录");
        assertTrue(login.isFinishing());
        assertEquals("+86-13800138010", AGConnectAuth.getInstance().getCurrentUser().getPhone());

        click(login, "注册");
        assertEquals(RegisterActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void userScreenChangesNicknameAndSignsOut() throws Exception {
        AGConnectUser user = signUp("13800138020", "abc12345");
        // signUp only touches the sign-in service, so the user is added to the app server by hand
        // before the user screen loads it.
        ApiService.getInstance().addUser(user.getUid(), "新用户", "13800138020").execute();
        UserActivity screen = Robolectric.buildActivity(UserActivity.class).setup().get();
        assertEquals("13800138020", ((TextView) screen.findViewById(R.id.tv_phoneNumber)).getText().toString());
        // With no display name the nickname defaults to "用户" plus the phone's last four digits:
        // 13800138020 gives 用户8020.
        assertEquals("用户8020", ((EditText) screen.findViewById(R.id.et_nickName)).getText().toString());

        // One character is below the two-to-six range and is refused locally.
        type(screen, R.id.et_nickName, "小");
        click(screen, "保存");
        assertEquals("昵称长度2至6个字符", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.et_nickName, "小明");
        click(screen, "保存");
        idleUntil(screen::isFinishing);
        // Saving updates both the sign-in profile and the server record.
        assertEquals("小明", user.getDisplayName());
        assertEquals("小明", server.user(user.getUid()).get("name"));

        UserActivity again = Robolectric.buildActivity(UserActivity.class).setup().get();
        assertEquals("小明", ((EditText) again.findViewById(R.id.et_nickName)).getText().toString());
        click(again, "退出登录");
        confirmDialog();
        assertNull(AGConnectAuth.getInstance().getCurrentUser());
        assertTrue(again.isFinishing());
    }

    @Test
    public void changePasswordWithCode() {
        signUp("13800138030", "abc12345");
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        click(user, "修改密码");
        // Started from the intent UserActivity fired, so the path from the settings screen is
        // covered too.
        ChangePwdActivity screen = Robolectric.buildActivity(ChangePwdActivity.class,
                shadowOf(user).getNextStartedActivity()).setup().get();
        // The code of the sign-up was sent just now: a new one may be asked for after 60 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        click(screen, "发送");
        assertEquals("验证码已发送.", ShadowToast.getTextOfLatestToast());
        String code = lastVerifyCode();

        // A wrong code with a valid new password must fail.
        type(screen, R.id.et_verify_code, code.equals("000000") ? "111111" : "000000");
        type(screen, R.id.et_password, "newpass123");
        click(screen, "修改密码");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("修改密码失败"));

        type(screen, R.id.et_verify_code, code);
        click(screen, "修改密码");
        assertTrue(screen.isFinishing());
        AGConnectAuth.getInstance().signOut();
        // The sign-in task has already finished here, so isSuccessful can be read at once; the new
        // password works.
        assertTrue(AGConnectAuth.getInstance()
                .signIn(PhoneAuthProvider.credentialWithPassword("86", "13800138030", "newpass123")).isSuccessful());
    }

    @Test
    public void logOffDeletesAccount() {
        signUp("13800138040", "abc12345");
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        click(user, "注销账号");
        LogoffActivity screen = Robolectric.buildActivity(LogoffActivity.class,
                shadowOf(user).getNextStartedActivity()).setup().get();
        click(screen, "注销账号");
        confirmDialog();
        assertTrue(screen.isFinishing());
        assertNull(AGConnectAuth.getInstance().getCurrentUser());
        // After deletion the old phone and password no longer sign in.
        assertFalse(AGConnectAuth.getInstance()
                .signIn(PhoneAuthProvider.credentialWithPassword("86", "13800138040", "abc12345")).isSuccessful());
    }

    @Test
    public void alipayCredentialCarriesCodeAndSandboxFlag() {
        // The two-argument form carries the code, the Alipay provider id and the sandbox flag; the
        // one-argument form leaves sandbox off.
        b sandbox = (b) AlipayAuthProvider.credentialWithAuthCode("auth-code", true);
        assertEquals(AGConnectAuthCredential.Alipay_Provider, sandbox.getProvider());
        assertEquals("auth-code", sandbox.getAuthCode());
        assertTrue(sandbox.isSandbox());
        assertFalse(((b) AlipayAuthProvider.credentialWithAuthCode("auth-code")).isSandbox());
    }
}
