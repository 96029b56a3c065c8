/*
 * Shows an ad's landing page full screen: onCreate loads the URL from the "click" extra into a
 * JavaScript-enabled WebView, with a close button at the top right and a progress bar at the
 * bottom. The WebView callbacks show, update and hide the bar through the progressBar field. The
 * close button looks up the ad matching the "hash" extra in MVModel's event list, reports the
 * dismissal to its listener, then finishes.
 */
package com.miravel.ads.sdk.act;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.miravel.ads.sdk.interfaces.AdEvent;
import com.miravel.ads.sdk.model.MVModel;
import com.miravel.ads.sdk.utils.MVLog;
import com.miravel.ads.sdk.utils.Utils;

/**
 * 落地页
 */
@SuppressLint("SetJavaScriptEnabled")
public class MVLandingPage extends Activity {
	private WebView webView = null;
	private ImageButton btn = null;
	private String url = null;
	private ProgressBar progressBar = null;
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.FROYO)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressBar = new ProgressBar(this, null,
				android.R.attr.progressBarStyleHorizontal);
		RelativeLayout.LayoutParams prparams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); 
		prparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		// Must run before setContentView, which comes at the end of onCreate; Android rejects
		// window features requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = getIntent();
		url = intent.getStringExtra("click");
		
		RelativeLayout rl = new RelativeLayout(this);
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);

		RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		// 定义用于显示落地页内容的WebView
		webView = new WebView(this);
		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setBuiltInZoomControls(false);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Progress arrives as 0 to 100, which matches the default maximum of the
				// horizontal bar.
				progressBar.setProgress(newProgress);
			}
		});
		
		webView.setWebViewClient(new WebViewClient() {

			// Hidden when loading ends; onPageStarted shows it again for each later navigation in
			// the WebView.
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.GONE);
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
			}
		});
		webView.loadUrl(url);

		MVLog.d("打开落地页 URL="+url);
		rl.addView(webView, rllp);

		btn = new ImageButton(this);
		try {
			btn.setBackgroundDrawable(MVModel.getInstance().getClosebtnBitmap());
		} catch (Exception e) {
			MVLog.e("获取图片资源失败 资源:" + "Close"
					+ " Error:" + e.getMessage());
		}
		btn.setScaleType(ImageView.ScaleType.FIT_XY);
		// Sizes the square button in density-independent units: 45 times a density of 2.0 gives 90
		// pixels, truncated by the int cast.
		int width = (int) (45.0 * Utils.getDeviceDensity());
		int height = (int) (45.0 * Utils.getDeviceDensity());

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width,
				height);
		// With no vertical rule the button sits top right, drawn over the WebView added before it.
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		rl.addView(btn, lp);

		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeThis();
			}
		});
		rl.addView(progressBar, prparams);
		setContentView(rl, contentParams);

	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 关闭落地页
	 */
	private void closeThis() {
		try {
			// A missing hash extra makes hash null and equals throw; the empty catch absorbs it so
			// finish still runs.
			String hash = getIntent().getStringExtra("hash");// 找出当前的ADVIEW唯一标识
			for (final AdEvent ae : MVModel.getInstance().events) { // 遍历点击识别
				if (hash.equals(ae.getHash())) {
					// Every matching entry is notified, so a hash registered more than once fires
					// the callback once per entry.
					ae.getEvent().onAdviewDismissedLandpage(ae.getAdView());
				}
			}
		} catch (Exception e) {
		}
		finish(); // 系统关闭当前窗口
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
