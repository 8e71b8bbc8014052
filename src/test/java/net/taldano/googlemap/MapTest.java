/*
 * Checks the map screen and the plain page screen under Robolectric. It covers the page and title
 * loaded from extras, the WebView settings, the sign-in prompt when signed out, and how links
 * tapped in the page are handled. tap feeds links straight to the screen's WebViewClient. setVip
 * switches membership by replacing BaseApplication.config.
 */
package net.taldano.googlemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import net.taldano.googlemap.bean.ConfigBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MapTest extends AppTestBase {
    /**
     * Same address the main menu passes, so openMap reproduces that launch.
     */
    private static final String MAP_URL = "https://www.taldano.net/app/amap/map.html?lng=116.397503&lat=39.907934";

    private MapActivity openMap() {
        Intent intent = new Intent().putExtra("url", MAP_URL).putExtra("name", "查看地图");
        return Robolectric.buildActivity(MapActivity.class, intent).setup().get();
    }

    /**
     * A true result means the screen handled the link instead of letting the WebView load it.
     */
    private static void tap(MapActivity map, String url) {
        WebView webView = map.findViewById(R.id.webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(webView, url));
    }

    /**
     * A fresh config with only vip set; BaseApplication.isVip reads vip == 1.
     */
    private static void setVip(int vip) {
        BaseApplication.config = new ConfigBean();
        BaseApplication.config.vip = vip;
    }

    @Test
    public void loadsPageWithTitleAndBackCloses() {
        signUp("13900139001", "abc12345");
        MapActivity map = openMap();
        WebView webView = map.findViewById(R.id.webview);
        assertEquals(MAP_URL, shadowOf(webView).getLastLoadedUrl());
        WebSettings settings = webView.getSettings();
        // No file or content access and no mixed content may be allowed in the map's WebView.
        assertFalse(settings.getAllowFileAccess() || settings.getAllowFileAccessFromFileURLs()
                || settings.getAllowUniversalAccessFromFileURLs() || settings.getAllowContentAccess());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.getMixedContentMode());
        assertEquals("查看地图", ((TextView) map.findViewById(R.id.navigation_title)).getText().toString());
        click(map, "返回");
        assertTrue(map.isFinishing());
    }

    @Test
    public void signedOutResumeFetchesConfigAndPromptsSignIn() throws Exception {
        MapActivity map = openMap();
        // Opening while signed out fetches the config from the test server and then asks for
        // sign-in in a dialog titled "登录提示".
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertNotNull(BaseApplication.config);
        assertEquals("登录提示", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        confirmDialog();
        assertEquals(LoginActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void freeTrialCoversThreeUsesThenAsksForMembership() throws Exception {
        MapActivity map = openMap();
        // Signed out, a map link raises the sign-in dialog and opens nothing.
        tap(map, "beido://goMapPage?lat=31.2&lng=121.5");
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(map).getNextStartedActivity());

        signUp("13900139002", "abc12345");
        map = openMap();
        // Waits for the config so membership is decided from the server's answer, which is not vip
        // for a new user.
        idleUntil(() -> BaseApplication.config != null);
        // Each of the first three uses shows "免费试用" and opens another map screen. The link's
        // lat=31.2&lng=121.5 become a page address with lng first and lat second.
        for (int use = 1; use <= 3; use++) {
            ShadowToast.reset();
            tap(map, "beido://goMapPage?lat=31.2&lng=121.5");
            assertEquals("免费试用", ShadowToast.getTextOfLatestToast());
            Intent next = shadowOf(map).getNextStartedActivity();
            assertEquals(MapActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("https://www.taldano.net/app/amap/map.html?lng=121.5&lat=31.2", next.getStringExtra("url"));
            assertEquals("查看地图", next.getStringExtra("name"));
        }
        // The fourth use has no free tries left and opens PayActivity instead.
        tap(map, "beido://goMapPage?lat=31.2&lng=121.5");
        assertEquals(PayActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());

        // As a member the same link opens the map with no trial toast.
        setVip(1);
        ShadowToast.reset();
        tap(map, "beido://goMapPage?lat=31.2&lng=121.5");
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(MapActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mapTypeShowsViewUnderSameRules() throws Exception {
        signUp("13900139003", "abc12345");
        MapActivity map = openMap();
        idleUntil(() -> BaseApplication.config != null);
        // A mapType link shows the chosen view's name as a toast, both on a free use and as a
        // member.
        tap(map, "beido://mapType=1");
        assertEquals("卫星视图", ShadowToast.getTextOfLatestToast());
        setVip(1);
        tap(map, "beido://mapType=0");
        assertEquals("标准视图", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void locationCentresOnLoadedPageAndOtherLinks() {
        signUp("13900139004", "abc12345");
        MapActivity map = openMap();
        WebView webView = map.findViewById(R.id.webview);
        // Finishing a page load records its lng and lat. The location button then centres there at
        // zoom 15 and moves the user marker, through a javascript: URL.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://www.taldano.net/app/amap/map.html?lng=121.5&lat=31.2");
        tap(map, "beido://locationButtonClick");
        assertEquals("javascript:setZoomAndCenter(15,121.5,31.2);updateUserMarker(121.5,31.2);",
                shadowOf(webView).getLastLoadedUrl());

        // A tel: link opens the dialer with the same number rather than loading in the page.
        tap(map, "tel:10086");
        Intent dial = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getData().toString());

        // Any other address loads in the same WebView.
        tap(map, "https://www.taldano.net/app/other.html");
        assertEquals("https://www.taldano.net/app/other.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void webViewScreenLoadsPageWithTitle() {
        // The page screen shows an agreement page with the same extras and closes from its back
        // control.
        Intent intent = new Intent().putExtra("url", AppConfig.PRIVACY_PAGE_URL).putExtra("name", "隐私政策");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals(AppConfig.PRIVACY_PAGE_URL, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("隐私政策", ((TextView) page.findViewById(R.id.navigation_title)).getText().toString());
        click(page, "返回");
        assertTrue(page.isFinishing());
    }
}
