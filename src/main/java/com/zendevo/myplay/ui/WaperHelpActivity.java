/*
 * Help page that loads a URL from the intent into a WebView, with an optional background resource
 * or color and a title that falls back to a string resource.
 */
package com.zendevo.myplay.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.zendevo.myplay.R;

public class WaperHelpActivity extends BaseActivity {

	private WebView webView;
	private String url;
	private int bgResId;
	private int bgColor;
	private LinearLayout bgLayout;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.waper_help);
		// getExtras() must not be null here; a missing int extra reads as 0, which later means no
		// background change.
		url = getIntent().getExtras().getString("url");
		bgResId = getIntent().getExtras().getInt("bg_resid");
		bgColor = getIntent().getExtras().getInt("colorid");
		title = getIntent().getExtras().getString("title");
		if (TextUtils.isEmpty(title)) {
			title = getString(R.string.warper_help_title);
		}
		// Runs after the extras are read, because initData uses them.
		setupActivity();
	}

	@Override
	public void initViews() {
		bgLayout = (LinearLayout) findViewById(R.id.ll_waper);
		webView = (WebView) findViewById(R.id.webview);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void initData() {
		setTitleBar(title, View.GONE, View.GONE);
		if (bgResId != 0) {
			bgLayout.setBackgroundResource(bgResId);
		}
		if(bgColor!=0){
			// Applied after the resource, so a color replaces the background resource when both
			// are given.
			bgLayout.setBackgroundColor(bgColor);
		}
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
		// 设置背景颜色 透明
		webView.setBackgroundColor(Color.TRANSPARENT);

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
		default:
			break;
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// goBack calls finish again and plays the backward transition.
		goBack();
	}
	@Override
	protected void onDestroy() {
		// Releases the layout's background before the base class teardown.
		recycleView(bgLayout);
		super.onDestroy();
	}

}
