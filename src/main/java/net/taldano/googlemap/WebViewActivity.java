/*
 * Shows one page in a WebView with JavaScript on, taking the address and title from the intent
 * extras. Nothing is loaded when "url" is missing or empty, and the layout's title stays when
 * "name" is missing.
 */
package net.taldano.googlemap;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows a web page, such as an agreement, from its "url" extra with its "name" extra as title.
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        TextView txtTitle = findViewById(R.id.navigation_title);
        WebView webview = findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links tapped in the page open inside this view instead of
        // handing off to a browser.
        webview.setWebViewClient(new WebViewClient());

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        if (url != null && url.length() > 0) {
            webview.loadUrl(url);
        }
        String name = intent.getStringExtra("name");
        if (name != null) {
            txtTitle.setText(name);
        }
    }

    public void onBackClick(View view) {
        finish();
    }
}
