/*
 * Shows the web page named by the intent's "h5_ext_url" extra in a web view that fills the screen.
 * The "h5_ext_title" extra becomes the screen's title when it is not empty. Without a URL the
 * screen closes at once.
 */
package com.ctrip.implus.kit.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opens a link from a chat (h5_ext_url) in a web view, titled h5_ext_title, when the host app
 * gives implus no H5 container of its own.
 */
public class ChatH5Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("h5_ext_title");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A bare WebViewClient keeps pages the user follows inside this web view instead of
        // handing them to another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String url = getIntent().getStringExtra("h5_ext_url");
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        webView.loadUrl(url);
    }
}
