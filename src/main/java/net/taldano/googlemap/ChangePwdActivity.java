/*
 * Lets a signed-in user set a new password in two steps. onSendClick asks AGConnectAuth for a
 * reset code sent to the phone stored on the current user. onChangePwdClick then checks the new
 * password's form and sends it with that code. Both steps read userInfo, which onCreate takes once
 * from AGConnectAuth. Results come back on task listeners as toasts, and only a successful change
 * closes the screen.
 */
package net.taldano.googlemap;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.auth.AGConnectAuthCredential;
import com.huawei.agconnect.auth.AGConnectUser;
import com.huawei.agconnect.auth.VerifyCodeResult;
import com.huawei.agconnect.auth.VerifyCodeSettings;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;

import java.util.Locale;

import net.taldano.googlemap.utils.StringUtils;

/**
 * Changes the signed-in user's password with a code sent to the user's phone.
 */
public class ChangePwdActivity extends AppCompatActivity {

    private EditText etVerifyCode;
    private EditText etPassword;
    /**
     * Current user, read once in onCreate; both the phone number for the code and the password
     * update go through it.
     */
    private AGConnectUser userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);

        TextView textView = findViewById(R.id.navigation_title);
        textView.setText("修改密码");
        etVerifyCode = findViewById(R.id.et_verify_code);
        etPassword = findViewById(R.id.et_password);
        userInfo = AGConnectAuth.getInstance().getCurrentUser();
        // Without a user there is no phone to send a code to, so the screen is closed at once.
        if (userInfo == null) {
            Toast.makeText(this, "请先登录.", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    public void onSendClick(View view) {
        VerifyCodeSettings settings = new VerifyCodeSettings.Builder()
                .action(VerifyCodeSettings.ACTION_RESET_PASSWORD)
                .sendInterval(60)
                .locale(Locale.CHINA)
                .build();
        // The stored phone carries the country code, as in "+86-13800138030"; localPhone keeps
        // "13800138030", and "86" is passed on its own. sendInterval(60) sets the wait between
        // codes, so a code sent at sign-up blocks another for a minute.
        AGConnectAuth.getInstance().requestVerifyCode("86", StringUtils.localPhone(userInfo.getPhone()), settings)
                .addOnSuccessListener(new OnSuccessListener<VerifyCodeResult>() {
                    @Override
                    public void onSuccess(VerifyCodeResult verifyCodeResult) {
                        Toast.makeText(ChangePwdActivity.this, "验证码已发送.", Toast.LENGTH_SHORT).show();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Toast.makeText(ChangePwdActivity.this, "发送失败:" + e, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    public void onChangePwdClick(View view) {
        String verifyCode = etVerifyCode.getText().toString().trim();
        // Spaces at the ends are dropped, as LoginActivity also does, so a password typed with a
        // trailing space still matches at sign-in.
        String password = etPassword.getText().toString().trim();
        // Only the password's form is checked here: "abc12345" passes, while "12345678" fails for
        // lack of a letter. The code goes to the service unchecked, and the service rejects a
        // wrong one.
        if (!StringUtils.validePassword(password)) {
            Toast.makeText(this, "密码为8至32位，须含字母和数字.", Toast.LENGTH_SHORT).show();
            return;
        }
        userInfo.updatePassword(password, verifyCode, AGConnectAuthCredential.Phone_Provider)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Toast.makeText(ChangePwdActivity.this, "密码修改成功.", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Toast.makeText(ChangePwdActivity.this, "修改密码失败:" + e, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    public void onBackClick(View view) {
        finish();
    }
}
