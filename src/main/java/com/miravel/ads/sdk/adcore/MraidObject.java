/*
 * Bridge object whose @JavascriptInterface methods an ad WebView's JavaScript can call by MRAID
 * names. Only close and open act, forwarding to the IMraidController given to the constructor;
 * every other method just logs its name.
 */
package com.miravel.ads.sdk.adcore;

import android.webkit.JavascriptInterface;

import com.miravel.ads.sdk.interfaces.IMraidController;
import com.miravel.ads.sdk.utils.MVLog;

/**
 * 所有Mraid接口
 */
public class MraidObject {
	private IMraidController mraidCtrl = null;//实例化控制器
	public MraidObject(IMraidController mcontroller){
		this.mraidCtrl = mcontroller;
	}
	
	///////////////////////////////////////////////////////////////////////////////////////
	///////////////////以下方法名称与MRAID定义的名字一致（appDownload除外）
	///////////////////////////////////////////////////////////////////////////////////////
	@JavascriptInterface
	public void close() {
		// Called from JavaScript on a WebView background thread, not the main thread, so closeAd
		// runs on that thread too.
		MVLog.d("close");
		mraidCtrl.closeAd();
	}
	@JavascriptInterface
	public void open(String url) {
		MVLog.d("open");
		mraidCtrl.openPage(url);
	}
	@JavascriptInterface
	public void expand(String url) {
		MVLog.d("expand");
	}
	
	@JavascriptInterface
	public void setExpandProperties( double width, double height, Boolean useCustomClose, Boolean isModal) {
		// The parameters are received but not used; only the method name is logged.
		MVLog.d("setExpandProperties");
	}
	
	@JavascriptInterface
	public void useCustomClose() {
		MVLog.d("useCustomClose");
	}
	
	@JavascriptInterface
	public void setResizeProperties( double x, double y, String customClosePosition, double width, double height, Boolean allowOffscreen) {
		MVLog.d("setResizeProperties");
	}
	@JavascriptInterface
	public void resize() {
		MVLog.d("resize");
	}
	
	@JavascriptInterface
	public void storePicture(String url) {
		MVLog.d("storePicture");
	}
	
	@JavascriptInterface
	public void playVideo(String url) {
		MVLog.d("playVideo");
    }
	
	@JavascriptInterface
	public void createCalendarEvent( String description, String location, String start, String end) {
		MVLog.d("createCalendarEvent");
    }
	
	@JavascriptInterface
	public void setOrientationProperties(Boolean allowOrientationChange, String forceOrientation) {
		MVLog.d("setOrientationProperties");
    }
	
	@JavascriptInterface
	public void appDownload(String url){
		// Unlike the other logging-only methods, this one records its argument, the url, in the
		// log.
		MVLog.d("appDownload:"+url);
	}
}
