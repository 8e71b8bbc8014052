/*
 * Signs a user in with a mainland phone number and password through AGConnectAuth, checking only
 * the number's form before the call. The result arrives on task listeners as a toast, and success
 * closes the screen so the user returns to where sign-in was asked.
 */
package net.taldano.googlemap;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.auth.PhoneAuthProvider;
import com.huawei.agconnect.auth.SignInResult;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;

import net.taldano.googlemap.utils.StringUtils;

/**
 * Phone-number and password sign-in; sign-up is reached from here.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText etPhoneNumber;
    private EditText etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        TextView textView = findViewById(R.id.navigation_title);
        textView.setText("登录");
        etPhoneNumber = findViewById(R.id.et_phoneNumber);
        etPassword = findViewById(R.id.et_password);
    }

    public void onLoginClick(View view) {
        String phoneNumber = etPhoneNumber.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        // The number must be 11 digits, a 1 then 3 to 9, so "1380013" is refused without a call;
        // the password gets no local check.
        if (!StringUtils.isMobileNumber(phoneNumber)) {
            Toast.makeText(this, "请输入正确的手机号码.", Toast.LENGTH_SHORT).show();
            return;
        }
        // "86" is the country code. On failure no user becomes current, and the exception's text
        // is appended to the toast.
        AGConnectAuth.getInstance().signIn(PhoneAuthProvider.credentialWithPassword("86", phoneNumber, password))
                .addOnSuccessListener(new OnSuccessListener<SignInResult>() {
                    @Override
                    public void onSuccess(SignInResult signInResult) {
                        Toast.makeText(LoginActivity.this, "登录成功.", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Toast.makeText(LoginActivity.this, "登录失败:" + e, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Opens sign-up on top of this screen, which stays in place underneath.
     */
    public void onRegisterClick(View view) {
        startActivity(new Intent(this, RegisterActivity.class));
    }

    public void onBackClick(View view) {
        finish();
    }
}
