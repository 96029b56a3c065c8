/*
 * Shows a shop page in a WebView and lets its scripts call into the app through an object named
 * pay. A pay call either opens the login screen or hands a built payment URL back to the page's
 * payCallback function. paySuccess updates the cached score and opens ShoppingSuccessActivity for
 * result, and when that screen returns RESULT_OK this one passes RESULT_OK to its own caller and
 * closes.
 */
package com.zendevo.myplay.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.zendevo.myplay.R;
import com.zendevo.myplay.api.ApiClient;
import com.zendevo.myplay.bean.ActivityExit;
import com.zendevo.myplay.bean.WXUserinfo;
import com.zendevo.myplay.util.LogUtil;
import com.zendevo.myplay.util.UserPrefs;
import com.zendevo.myplay.wxapi.WXEntryActivity;

public class ShoppingWebActivity extends BaseAdActivity {

	public static final String TITLE_EXTRA_KEY = "shopping.web.title";
	public static final String URL_EXTRA_KEY = "shopping.web.url";
	public static final String COUPON_TYPE = "coupon";

	/**
	 * Request code for the success screen, kept apart from the base class default of 100.
	 */
	private final int successRequestCode = 1;

	private Button backButton;
	private TextView titleView;
	private WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shopping_web);
		titleView = (TextView) findViewById(R.id.tvTitle);
		// When the title extra is missing, the title is empty.
		String title = getIntent().getStringExtra(TITLE_EXTRA_KEY) == null ? "" : getIntent().getStringExtra(TITLE_EXTRA_KEY);
		titleView.setText(title);
		backButton = (Button) findViewById(R.id.btnBack);
		backButton.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.wvWeb);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

				AlertDialog.Builder builder = new AlertDialog.Builder(ShoppingWebActivity.this);
				builder.setTitle("");
				builder.setMessage(message);
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int which) {
						dialogInterface.dismiss();
						result.confirm();
					}
				});
				Dialog dialog = builder.create();
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();

				return true;
			}
		});
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.getSettings().setJavaScriptEnabled(true);
		String url = getIntent().getStringExtra(URL_EXTRA_KEY);
		LogUtil.log("tag", "url = " + url, "");
		webView.loadUrl(url);
		// Exposes PayShoppingExchange to page scripts as window.pay.
		webView.addJavascriptInterface(new PayShoppingExchange(), "pay");
	}

	/**
	 * 支付-兑换 js支持
	 */
	public class PayShoppingExchange {
		@JavascriptInterface
		public void pay(String orderNo, String score) {
			String wxToken = UserPrefs.getString(ShoppingWebActivity.this, "wxtoken", "");
			if (TextUtils.isEmpty(wxToken)) {
				// With no stored token, the login screen opens with clear-top while this page
				// stays open.
				openActivityWithBundleExit(WXEntryActivity.class, null, true, ActivityExit.DisFinishAndClearTop);
			} else {
				// The built URL is trimmed and its first character dropped; orderNo is then
				// appended after an ampersand.
				final String url = ApiClient.getInstance().getSplitUrl(getApplicationContext(), wxToken, score).trim().substring(1);
				LogUtil.log("tag", "url = " + url + "&" + orderNo, "");
				// JavaScript interface methods run off the main thread, so the WebView call is
				// posted to the main looper.
				Handler mHandler = new Handler(ShoppingWebActivity.this.getMainLooper());
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						webView.loadUrl("javascript:payCallback('" + (url + "&" + orderNo) + "')");
					}
				});
				
				
			}
		}

		@JavascriptInterface
		public void paySuccess(int score) {
			LogUtil.log("tag", "score = " + score, "");
			WXUserinfo wxUserinfo = (WXUserinfo) UserPrefs.getObject(ShoppingWebActivity.this, "wxUserinfos");
			// The cached user object is updated only when one is stored; the success screen opens
			// either way, with this screen's extras.
			if (wxUserinfo != null) {
				wxUserinfo.setScore(Integer.toString(score));
				UserPrefs.putObject(ShoppingWebActivity.this, "wxUserinfos", wxUserinfo);
			}
			openActivityFull(ShoppingSuccessActivity.class, getIntent().getExtras(), true, false, false, true, successRequestCode);
		}
	}

	@Override
	public void initViews() {

	}

	@Override
	public void initData() {

	}

	@Override
	public void initListeners() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.log("tag", "onActivityResult resultCode = " + resultCode, "");
		if (resultCode == RESULT_OK) {
			// Only a RESULT_OK from the success screen closes this page and reports success
			// upward; any other result leaves it open.
			if (requestCode == successRequestCode) {
				setResult(RESULT_OK);
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			goBack();
			break;
		default:
			break;
		}
	}

}
