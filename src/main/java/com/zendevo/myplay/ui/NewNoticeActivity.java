/*
 * Loads a web page whose address arrives in the "url" intent extra into a WebView with JavaScript
 * enabled, under a title bar with both optional buttons hidden. The on-screen back button and the
 * system back key both end in goBack. The page container is recycled when the activity is
 * destroyed.
 */
package com.zendevo.myplay.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.zendevo.myplay.R;

public class NewNoticeActivity extends BaseActivity {

    private WebView webView;
    private LinearLayout waperContainer;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.waper_help);
        url = getIntent().getExtras().getString("url");
        setupActivity();
    }

    @Override
    public void initViews() {
        waperContainer = (LinearLayout) findViewById(R.id.ll_waper);
        webView = (WebView) findViewById(R.id.webview);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initData() {
        setTitleBar(getResources().getString(R.string.hall_title), View.GONE, View.GONE);
        WebSettings websettings = webView.getSettings();
        // JavaScript is switched on before loadUrl, so the page's scripts run from the first load.
        websettings.setJavaScriptEnabled(true);
        webView.loadUrl(url);
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back_mo:
                goBack();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        goBack();
    }

    @Override
    protected void onDestroy() {
        // Recycles the page container before the base class teardown runs.
        recycleView(waperContainer);
        super.onDestroy();
    }
}
