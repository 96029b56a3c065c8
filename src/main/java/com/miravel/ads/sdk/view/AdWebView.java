/*
 * Shows an ad's HTML in a transparent WebView and exposes a MraidObject to page script under the
 * name "mvmraid", whose calls are routed to mraidController. showAD must be called after
 * construction: it stores the listener, ad view and hash that openPage reads later, then loads the
 * HTML. The view stays invisible until the first progress callback, and each finished page runs
 * two JavaScript init calls on window.mraid. Page script can open a landing activity, remove the
 * ad from its parent, or start an app download through one lazily created DownloadeTask.
 */
package com.miravel.ads.sdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.miravel.ads.sdk.act.MVLandingPage;
import com.miravel.ads.sdk.adcore.MiravelAdEventListener;
import com.miravel.ads.sdk.adcore.MiravelAdView;
import com.miravel.ads.sdk.adcore.MraidObject;
import com.miravel.ads.sdk.interfaces.IMraidController;
import com.miravel.ads.sdk.task.DownloadeTask;
import com.miravel.ads.sdk.utils.MVLog;
import com.miravel.ads.sdk.vo.CommonAdVO;

@SuppressLint("SetJavaScriptEnabled")
//当前广告展示之webkit view
public class AdWebView extends WebView {
	//this
	private AdWebView webview = null;
	//广告数据对象
	private CommonAdVO vo = null;
	// mraid管理器
	private MraidObject mraid = null;
	// 回调接口到页面
	private final String JavaScriptInterfaceName = "mvmraid";
	private Context context;
	private MiravelAdView adView;
	private String hashNum;
	private DownloadeTask downloader = null;
	private MiravelAdEventListener adEventListener = null;

	// 交互类，webkit中交互
	private IMraidController mraidController = new IMraidController() {

		@Override
		public Boolean openPage(String url) {
			// The landing page gets the URL under "click" and the hash from showAD under "hash";
			// the hash stays null until showAD has run.
			Intent landpageIntent = new Intent(context, MVLandingPage.class);
			landpageIntent.putExtra("click", url);
			landpageIntent.putExtra("hash", hashNum);
			context.startActivity(landpageIntent);

			if(adEventListener != null)
			{
				adEventListener.onAdviewIntoLandpage(adView);
			}
			return true;
		}

		@Override
		public Boolean closeAd() {
			try {
				// Empties the whole parent layout, not just this view, and hides it; a missing
				// parent ends in the catch, which only logs.
				ViewGroup layout = (ViewGroup) webview.getParent();
				layout.removeAllViews();
				layout.setVisibility(View.GONE);
			} catch (Exception e) {
				MVLog.e("MRAID:关闭广告失败");
			}
			return null;
		}

		@Override
		public Boolean appDownload(String ld) {
			if (downloader == null) {
				downloader = new DownloadeTask();
			}
			// Only one download runs at a time: while the shared downloader reports busy, further
			// requests are logged and dropped but still return true.
			if (!downloader.isDownloading()) {
				CommonAdVO adVo = new CommonAdVO();
				adVo.ld = ld;
				downloader.downloadApp(adVo, context);
			} else {
				MVLog.d("下载应用:已经在下载");
			}
			return true;
		}
	};

	private WebViewClient webViewclient = new WebViewClient() {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Runs after every page finish, so a reload also re-runs both bridge init calls.
			webview.loadUrl("javascript:window.mraid.mraid.bridgeInit()");
			webview.loadUrl("javascript:window.mraid.deviceInit(\"android\")");
		}
	};

	private WebChromeClient webChromeClient = new WebChromeClient() {
		public void onProgressChanged(WebView view, int newProgress) {
			webview.setVisibility(View.VISIBLE);
		}
	};

	public AdWebView(Context context) {
		super(context);
		this.context = context;
		webview = this;

		mraid = new MraidObject(mraidController);

		this.setBackgroundColor(Color.TRANSPARENT);// 设置背景色
		// Kept hidden until the chrome client's first progress callback makes it visible.
		this.setVisibility(View.INVISIBLE);
		this.getSettings().setJavaScriptEnabled(true);
		this.setHorizontalScrollBarEnabled(false);// 滚动条也没
		this.setVerticalScrollBarEnabled(false);
		this.setWebViewClient(webViewclient);
		this.setWebChromeClient(webChromeClient);
		this.addJavascriptInterface(mraid, JavaScriptInterfaceName);
	}

	// 除返回键外, 任意按键都重新加载页面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		// Every key except back reloads the page and is reported as handled.
		this.reload();
		return true;
	}

	// 显示广告
	public void showAD(CommonAdVO adVo, MiravelAdEventListener listener, MiravelAdView adview, String hash) {
		this.vo = adVo;
		this.adEventListener = listener;
		this.adView = adview;
		this.hashNum = hash;
		// A null adVo throws here, because vo is dereferenced before loading.
		this.loadData(vo.html, "text/html", "UTF-8");
	}
}
