package net.taldano.googlemap;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.auth.AGConnectUser;

import net.taldano.googlemap.api.ApiService;
import net.taldano.googlemap.model.ConfigResp;
import net.taldano.googlemap.utils.CommonUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MapActivity extends AppCompatActivity {

    public static final String TAG = "XDY";
    /**
     * Set in onCreate before any other use; the link handling below loads URLs and runs JavaScript
     * through it.
     */
    private WebView webview;
    /**
     * Default coordinates, used until a loaded page or a map link supplies numeric ones; stored as
     * strings because they are pasted straight into URLs and script text.
     */
    String curLatitude = "39.907934";
    String curLongitude = "116.397503";

    /**
     * Null when nobody is signed in; every gated action checks this first and shows the login
     * prompt instead.
     */
    private AGConnectUser userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //只能竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_map);

        // The user is read again in onResume, so a login finished in LoginActivity takes effect
        // when this screen comes back.
        if (AGConnectAuth.getInstance() != null) {
            userInfo = AGConnectAuth.getInstance().getCurrentUser();
        }

        TextView txtTitle = findViewById(R.id.navigation_title);

        // JavaScript stays on because the locationButtonClick link calls page functions through
        // "javascript:" URLs.
        webview = findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setAllowFileAccess(false);
        webview.getSettings().setAllowContentAccess(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webview.getSettings().setAllowFileAccessFromFileURLs(false);
            webview.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //不允许https页面加载http内容
            webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setDatabaseEnabled(true);

        Intent intent = getIntent();
        if (intent != null) {
            String url = intent.getStringExtra("url");
            // A missing or empty "url" extra leaves the WebView blank; the title is still set from
            // "name".
            if (url != null && url.length() > 0) {
                webview.loadUrl(url);
            }

            String name = intent.getStringExtra("name");
            if (name != null) {
                txtTitle.setText(name);
            }
        }

        webview.setWebViewClient(new HelloWebViewClient());
    }

    /**
     * 获取配置参数
     */
    public void requestConfig() {
        String version = CommonUtils.getVersion();
        String channelName = CommonUtils.getChannelName();
        // An empty uid is sent when not signed in, so the config call still runs.
        String uid = "";
        if (userInfo != null) {
            uid = userInfo.getUid();
        }
        ApiService.getInstance().getConfig(uid, version, channelName).enqueue(new Callback<ConfigResp>() {
            @Override
            public void onResponse(Call<ConfigResp> call, Response<ConfigResp> response) {
                // body() is null for non-2xx responses, so the previous BaseApplication.config is
                // kept in that case.
                ConfigResp configResp = response.body();

                if (configResp != null && configResp.config != null) {
                    BaseApplication.config = configResp.config;
                }

                // Runs on every response, including error bodies, so a signed-out user sees the
                // login prompt after each resume.
                if (userInfo == null) {
                    showLoginAlert();
                }
            }

            @Override
            public void onFailure(Call<ConfigResp> call, Throwable t) {
                t.printStackTrace();
                Log.d(TAG, "接口报错");
            }
        });
    }

    public void showLoginAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("登录提示");
        builder.setMessage("登录以后使用APP全部功能");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Same navigation as goLoginActivity, started from the dialog's confirm button.
                Intent it = new Intent(MapActivity.this, LoginActivity.class);
                startActivity(it);
            }
        });
        builder.show();
    }

    public void goLoginActivity() {
        Intent it = new Intent(MapActivity.this, LoginActivity.class);
        startActivity(it);
    }

    private class HelloWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            String lat = getCoordinateByName(url, "lat");
            String lng = getCoordinateByName(url, "lng");
            //地址不带坐标时保留当前坐标
            if (lat.length() > 0 && lng.length() > 0) {
                curLatitude = lat;
                curLongitude = lng;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from trying to load the tel: URL itself; the dialer
            // gets it instead.
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse(url));
                startActivity(intent);
                view.reload();
                return true;
            }

            if (url.contains("beido://goMapPage")) {
                if (userInfo == null) {
                    showLoginAlert();
                } else if (!BaseApplication.isVip() && CommonUtils.getFreeCount() >= 3) {
                    goPayActivity();
                } else {
                    if (!BaseApplication.isVip()) {
                        showToast("免费试用");
                    }
                    curLatitude = getCoordinateByName(url, "lat");
                    curLongitude = getCoordinateByName(url, "lng");
                    // Opens a new instance of this same activity stacked on top; its own onCreate
                    // loads the built URL.
                    Intent it = new Intent(getApplicationContext(), MapActivity.class);
                    String newUrl = "https://www.taldano.net/app/amap/map.html?lng=" + curLongitude + "&lat=" + curLatitude;
                    it.putExtra("url", newUrl);
                    it.putExtra("name", "查看地图");
                    startActivity(it);
                }
                return true;
            }

            if (url.contains("beido://mapType=")) {
                if (userInfo == null) {
                    showLoginAlert();
                } else if (BaseApplication.isVip()) {
                    if (url.contains("beido://mapType=0")) {
                        showToast("标准视图");
                    } else if (url.contains("beido://mapType=1")) {
                        showToast("卫星视图");
                    }
                } else if (CommonUtils.getFreeCount() < 3) {
                    showToast("免费试用");
                    if (url.contains("beido://mapType=0")) {
                        showToast("标准视图");
                    } else if (url.contains("beido://mapType=1")) {
                        showToast("卫星视图");
                    }
                } else {
                    goPayActivity();
                }
                return true;
            }

            if (url.contains("beido://locationButtonClick")) {
                // Arguments go longitude first, then latitude, at zoom 15. With the defaults this
                // builds
                // setZoomAndCenter(15,116.397503,39.907934);updateUserMarker(116.397503,39.907934);.
                String script = "setZoomAndCenter(15," + curLongitude + "," + curLatitude + ");updateUserMarker(" + curLongitude + "," + curLatitude + ");";
                view.loadUrl("javascript:" + script);
                return true;
            }
            // Every other URL loads in this WebView rather than an external browser.
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * Reads the text after the first "?", splits it on "&", and returns the raw value of the first
     * pair starting with name + "=". For "a?lat=1.5&lng=2", "lat" gives "1.5". The "=" prevents
     * "lat" from matching "latx=1". The value is not URL-decoded and a "#fragment" stays attached.
     * The result is "" for null input, no "?", a trailing "?" or no match.
     */
    public static String getValueByName(String url, String name) {
        String value = "";
        if (url == null || name == null) return value;
        int pos = url.indexOf("?");
        if (pos < 0 || pos >= url.length() - 1) return value;
        String str = url.substring(pos + 1);
        String[] arrStr = str.split("\\&");
        for (int i = 0; i < arrStr.length; i++) {
            String q = arrStr[i];
            if (q.startsWith(name + "=")) {
                value = q.substring(name.length() + 1);
                break;
            }
        }
        return value;
    }

    private static String getCoordinateByName(String url, String name) {
        String value = getValueByName(url, name);
        // Accepts an optional minus, digits and an optional decimal part: "-12.5" passes, while
        // ".5", "1e5" and "2#top" return "".
        if (value.matches("-?\\d+(\\.\\d+)?")) {
            return value;
        }
        return "";
    }

    private void showToast(String str) {
        Toast.makeText(MapActivity.this, str, Toast.LENGTH_SHORT).show();
    }

    public void onBackClick(View v) {
        this.finish();
    }

    /**
     * Falls back to "1.0" if the package lookup throws.
     */
    public String getVersion() {
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "1.0";
        }
    }

    public void goPayActivity() {
        Intent it = new Intent(this, PayActivity.class);
        startActivity(it);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Runs on first start too, right after onCreate, so the user and config are always
        // refreshed before the screen is used.
        super.onResume();
        if (AGConnectAuth.getInstance() != null) {
            userInfo = AGConnectAuth.getInstance().getCurrentUser();
        }
        requestConfig();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
