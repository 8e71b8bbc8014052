/*
 * Registers a new account with a phone number, an SMS verification code and a password through
 * AGConnect auth, then records the user on the app's backend. Three text watchers keep a validity
 * flag for each field and recolour the send and register buttons, and doRegister creates the user
 * only when all three flags are true. onSendClick requests the code, and when that succeeds it
 * starts a countdown that the handler drives by re-posting itself every second. Registration needs
 * agreement to the terms, taken from the radio group or from a confirmation dialog. After
 * createUser succeeds, addUser posts the user to the API, and the screen closes whether that call
 * succeeds or fails.
 */
package net.taldano.googlemap;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.huawei.agconnect.auth.AGCAuthException;
import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.auth.AGConnectUser;
import com.huawei.agconnect.auth.PhoneUser;
import com.huawei.agconnect.auth.SignInResult;
import com.huawei.agconnect.auth.VerifyCodeResult;
import com.huawei.agconnect.auth.VerifyCodeSettings;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskExecutors;

import java.util.Locale;

import net.taldano.googlemap.api.ApiService;
import net.taldano.googlemap.model.BaseResp;
import net.taldano.googlemap.utils.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterActivity extends AppCompatActivity {

    private EditText etPhoneNumber;
    private EditText etVerifyCode;
    private EditText etPassword;
    private RadioGroup radGroup;
    private Button btnSend;
    private Button btnRegister;
    /**
     * Each watcher sets its own flag and reads the other two to decide whether the register button
     * looks active, and doRegister checks all three again before calling the SDK.
     */
    private boolean validePhoneNumber = false;
    private boolean valideVerifyCode = false;
    private boolean validePassword = false;
    /**
     * Seconds left before the send button is restored, counted down by the handler and set back to
     * 60 once it reaches zero.
     */
    private int sendTime = 60;
    private boolean hasAgreed = false;
    /**
     * Used only as the message code for the countdown, both when posting and when onDestroy
     * removes pending messages.
     */
    private int COUNT_TIME = 0;
    private AGConnectUser userInfo;

    /**
     * Each message either decrements and posts the next one a second later, or, at zero, restores
     * the button's text, clickability and background. Trace: the first message after a send turns
     * 60 into "59 s". The message that turns 1 into "0 s" still posts once more, and that last
     * message resets to 60, so the button comes back about 61 seconds after the send.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(sendTime <= 0){
                sendTime = 60;
                btnSend.setText("发送");
                btnSend.setClickable(true);
                btnSend.setBackgroundResource(R.drawable.shape_button);
            }else{
                sendTime -- ;
                btnSend.setText(sendTime+" s");
                this.sendEmptyMessageDelayed(COUNT_TIME, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        TextView textView = findViewById(R.id.navigation_title);
        textView.setText("注册");

        if (AGConnectAuth.getInstance() != null) {
            userInfo = AGConnectAuth.getInstance().getCurrentUser();
        }
        btnSend = findViewById(R.id.btn_send);
        btnRegister = findViewById(R.id.btn_register);

        etPhoneNumber = findViewById(R.id.et_phoneNumber);
        etPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // A valid number lights the send button, and also the register button when the
                // other two flags are already true. An invalid number greys both buttons, because
                // registering also needs the phone.
                if(StringUtils.isMobileNumber(charSequence.toString().trim())){
                    validePhoneNumber = true;
                    btnSend.setBackgroundResource(R.drawable.shape_button);
                    if(valideVerifyCode && validePassword){
                        btnRegister.setBackgroundResource(R.drawable.shape_button);
                    }
                } else {
                    validePhoneNumber = false;
                    btnSend.setBackgroundResource(R.drawable.grey_button);
                    btnRegister.setBackgroundResource(R.drawable.grey_button);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        etVerifyCode = findViewById(R.id.et_verify_code);
        etVerifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String code = charSequence.toString().trim();
                // Only the trimmed length is checked, 4 to 6 characters inclusive, so "12345"
                // passes and "123" fails, and the characters themselves are not checked.
                if(code.length() >= 4 && code.length() <= 6){
                    valideVerifyCode = true;
                    if(validePhoneNumber && validePassword){
                        btnRegister.setBackgroundResource(R.drawable.shape_button);
                    }
                } else {
                    valideVerifyCode = false;
                    btnRegister.setBackgroundResource(R.drawable.grey_button);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        etPassword = findViewById(R.id.et_password);
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Same pattern as the verification-code watcher, with the rule delegated to
                // StringUtils.validePassword on the trimmed text.
                if(StringUtils.validePassword(charSequence.toString().trim())){
                    validePassword = true;
                    if(validePhoneNumber && valideVerifyCode){
                        btnRegister.setBackgroundResource(R.drawable.shape_button);
                    }
                } else {
                    validePassword = false;
                    btnRegister.setBackgroundResource(R.drawable.grey_button);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        radGroup = findViewById(R.id.radioGroup);
        // Any check change in the group sets hasAgreed, and no code shown here sets it back to
        // false.
        radGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                hasAgreed = true;
            }
        });
    }

    public void onBtnProtolClick( View view ) {
        showWebView(AppConfig.PROTOCOL_PAGE_URL, "用户协议");
    }

    public void onBtnPrivacyClick( View view ) {
        showWebView(AppConfig.PRIVACY_PAGE_URL, "隐私政策");
    }

    public void onBtnVipProtolClick( View view ) {
        showWebView(AppConfig.VIP_PROTOCOL_PAGE_URL, "VIP会员协议");
    }

    /**
     * WebViewActivity receives the page address and title as the "url" and "name" extras, and the
     * three link buttons above differ only in these two values.
     */
    public void showWebView(String url, String name){
        Intent intent = new Intent(RegisterActivity.this, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("name", name);
        startActivity(intent);
    }

    public void onBackClick(View view) {
        this.finish();
    }

    @Override
    protected void onDestroy() {
        // 页面关闭时停止倒计时
        handler.removeMessages(COUNT_TIME);
        super.onDestroy();
    }

    public void onSendClick(View view) {
        String phoneNumber = etPhoneNumber.getText().toString().trim();
        if(validePhoneNumber){
            // The 60-second send interval matches the local countdown. The country code is fixed
            // at "86", so the typed number is sent without a prefix.
            VerifyCodeSettings settings = new VerifyCodeSettings.Builder()
                    .action(VerifyCodeSettings.ACTION_REGISTER_LOGIN)
                    .sendInterval(60)
                    .locale(Locale.CHINA)
                    .build();

            Task<VerifyCodeResult> task = AGConnectAuth.getInstance().requestVerifyCode("86", phoneNumber, settings);
            task.addOnSuccessListener(TaskExecutors.uiThread(), new OnSuccessListener<VerifyCodeResult>() {
                @Override
                public void onSuccess(VerifyCodeResult verifyCodeResult) {
                    // The countdown starts only after the SDK accepts the request, and the button
                    // stays unclickable until the handler restores it at zero.
                    handler.sendEmptyMessage(COUNT_TIME);
                    btnSend.setClickable(false);
                    btnSend.setBackgroundResource(R.drawable.grey_button);
                }
            }).addOnFailureListener(TaskExecutors.uiThread(), new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // The cast throws for failures that are not AGCAuthException, and the catch
                    // below then shows the generic failure toast with the original exception.
                    // Recognised codes get their own toasts, and any other code shows the
                    // exception text.
                    try {
                        AGCAuthException exception = (AGCAuthException) e;
                        if (exception.getCode() == 203817224) {
                            Toast.makeText(RegisterActivity.this, "手机号码格式错误.", Toast.LENGTH_SHORT).show();
                        } else if(exception.getCode() == 203818048) {
                            Toast.makeText(RegisterActivity.this, "发送太频繁了.", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(RegisterActivity.this, "发送失败:" + e, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e2) {
                        Toast.makeText(RegisterActivity.this, "发送失败:" + e, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }else{
            Toast.makeText(RegisterActivity.this, "请输入正确的手机号码.", Toast.LENGTH_SHORT).show();
        }
    }

    public void onRegisterClick(View view){
        // Without prior agreement, the dialog's positive button ticks the agree radio and
        // continues straight into doRegister, while the negative button only closes the dialog.
        if(hasAgreed) {
            doRegister();
        } else {
            AlertDialog.Builder builder=new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("为了更好地保护您的合法权益，请您阅读并同意页面下方的用户协议和隐私政策。");
            builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialoginterface, int i) {
                    radGroup.check(R.id.agreeRadio);
                    hasAgreed = true;
                    doRegister();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialoginterface, int i) {

                }
            });
            builder.show();
        }
    }

    public void doRegister(){
        String phoneNumber = etPhoneNumber.getText().toString().trim();
        String verifyCode = etVerifyCode.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        // The flags are checked again here because the register button stays clickable whatever
        // colour the watchers give it.
        if(validePhoneNumber && valideVerifyCode && validePassword){
            PhoneUser phoneUser = new PhoneUser.Builder().setCountryCode("86").setPhoneNumber(phoneNumber).setVerifyCode(verifyCode).setPassword(password).build();
            Task<SignInResult> task = AGConnectAuth.getInstance().createUser(phoneUser);
            task.addOnSuccessListener(new OnSuccessListener<SignInResult>() {
                @Override
                public void onSuccess(SignInResult signInResult) {
                    // The new user is read back from the auth singleton, not from signInResult,
                    // and addUser runs only if that lookup returns a user.
                    if (AGConnectAuth.getInstance()!=null){
                        userInfo=AGConnectAuth.getInstance().getCurrentUser();
                    }
                    if (userInfo!=null) {
                        Toast.makeText(RegisterActivity.this, "注册成功.", Toast.LENGTH_SHORT).show();
                        addUser(userInfo);
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // The structure matches the send-code handler: known codes map to specific
                    // toasts, other auth codes show the exception text, and a failed cast shows
                    // the network-error toast.
                    try {
                        AGCAuthException exception = (AGCAuthException) e;
                        if (exception.getCode() == 203817224) {
                            Toast.makeText(RegisterActivity.this, "手机号码格式错误.", Toast.LENGTH_SHORT).show();
                        } else if(exception.getCode() == 203818130) {
                            Toast.makeText(RegisterActivity.this, "已注册用户.", Toast.LENGTH_SHORT).show();
                        } else if(exception.getCode() == 203818032 || exception.getCode() == 203818129) {
                            Toast.makeText(RegisterActivity.this, "验证码错误.", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(RegisterActivity.this, "注册失败:" + e, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e2) {
                        Toast.makeText(RegisterActivity.this, "网络错误.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            Toast.makeText(RegisterActivity.this, "请输入正确的手机号验证码和密码.", Toast.LENGTH_SHORT).show();
        }
    }

    public void addUser(AGConnectUser userinfo){
        String uid = userinfo.getUid();
        // Every new account starts with this fixed nickname, and the phone is passed through
        // StringUtils.localPhone before it is sent.
        String nickname = "新用户";
        String phone = StringUtils.localPhone(userinfo.getPhone());
        Call<BaseResp> call = ApiService.getInstance().addUser(uid, nickname, phone);
        call.enqueue(new Callback<BaseResp>() {
            public void onResponse(Call<BaseResp> call, final Response<BaseResp> response) {
                BaseResp resp = response.body();
                if (resp != null) {
                    Log.d("XDY", "addUser" + resp.msg);
                }
                // The backend reply is only logged, and the activity finishes whether the body is
                // present or null.
                RegisterActivity.this.finish();
            }

            @Override
            public void onFailure(Call<BaseResp> call, Throwable t) {
                t.printStackTrace();
                // A transport failure also ends the screen, the same way a response does.
                RegisterActivity.this.finish();
            }
        });
    }
}
