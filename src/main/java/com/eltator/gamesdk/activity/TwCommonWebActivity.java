/*
 * Shows the URL from the intent in a full-screen WebView with JavaScript enabled, and reports an
 * optional event.
 */
package com.eltator.gamesdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.eltator.logreport.LogReportUtils;

/**
 * 通用网页（在线客服等）：intent 带 "url"，可带上报事件 "action"
 */
public class TwCommonWebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
        String action = getIntent().getStringExtra("action");
        // The report runs on every onCreate, so recreating the activity, for example on rotation,
        // reports the action again.
        if (action != null) {
            LogReportUtils.getDefault().onIntervalReport(action);
        }
    }
}
