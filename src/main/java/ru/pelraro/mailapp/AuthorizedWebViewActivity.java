package ru.pelraro.mailapp;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Opens a trusted link ({@code extra_url}) inside the app, in a web view that shares the app's session cookies.
 */
public class AuthorizedWebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // A plain WebViewClient keeps link navigation inside this web view instead of handing it
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // The URL comes from the starting intent; a missing extra gives null.
        webView.loadUrl(getIntent().getStringExtra("extra_url"));
    }
}
