/*
 * Shows the app version from DeviceInfo and the site address as a white, tappable link. It reports
 * page start and end to the analytics agent on resume and pause. initViews finds the two text
 * views that initData then fills, so it has to run first. A click on the back button calls goBack.
 */
package com.zendevo.myplay.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.zendevo.myplay.DeviceInfo;
import com.zendevo.myplay.R;
import com.umeng.analytics.MobclickAgent;

public class AboutActivity extends BaseActivity {
	private TextView versionView;
	private TextView siteView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_help_about);
		setupActivity();
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // onPause must pass the same page name so the start and end events pair up.
	    MobclickAgent.onPageStart("关于界面"); //统计页面
	}
	@Override
	protected void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("关于界面"); 
	}

	@Override
	public void initViews() {
		versionView = (TextView) findViewById(R.id.tv_version);
		siteView = (TextView) findViewById(R.id.tv_zendevo_site);
	}

	@Override
	public void initData() {
		// A tab separates the label from the version name.
		versionView.setText("版本\t" + DeviceInfo.getAppVersionName(this));
		setTitleBar("关于我们", View.GONE, View.GONE);
		
		// Both spans cover the whole text, from 0 to its length. The URLSpan only responds to taps
		// because LinkMovementMethod is set below.
		SpannableString spannableString = new SpannableString("www.site.example");
        URLSpan urlSpan = new URLSpan("http://www.site.example");    
        spannableString.setSpan(urlSpan, 0,spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan  colorSpan = new ForegroundColorSpan(Color.WHITE);
        spannableString.setSpan(colorSpan, 0,spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        siteView.setText(spannableString);
        siteView.setMovementMethod(LinkMovementMethod.getInstance());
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
}
