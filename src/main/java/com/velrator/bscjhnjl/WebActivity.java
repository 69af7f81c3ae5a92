package com.velrator.bscjhnjl;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebActivity extends Activity {

    private final String GameUrl = "https://game.example/index.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // The page is the app's web game, which needs JavaScript.
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside the web view, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(GameUrl);
    }
}
