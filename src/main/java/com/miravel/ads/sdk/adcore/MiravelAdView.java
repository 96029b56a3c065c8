/*
 * Fetches an ad for a slot, hands the parsed data to an image or MRAID render hook, and reports
 * success, failure and teardown to a listener. getData builds the request URL and starts
 * AsynDataLoader with this view as its Listener, which later calls onGetDataSucceed or
 * onGetDataFailed. Both results reschedule the refresh runnable on the main-thread handler, so a
 * positive repeatTime keeps reloading. setAdEventListener registers the view in MVModel's shared
 * events list; onActivityFinishing removes it, stops refresh and frees the image. Banners start
 * loading in the constructor, while other types wait for a later getData call.
 */
package com.miravel.ads.sdk.adcore;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.miravel.ads.sdk.interfaces.AdEvent;
import com.miravel.ads.sdk.model.MVModel;
import com.miravel.ads.sdk.task.AsynDataLoader;
import com.miravel.ads.sdk.utils.MVLog;
import com.miravel.ads.sdk.utils.Utils;
import com.miravel.ads.sdk.view.AdImageView;
import com.miravel.ads.sdk.view.AdWebView;
import com.miravel.ads.sdk.vo.CommonAdVO;

/**
 * 广告视图基类: 请求广告数据, 按素材类型交给子类渲染, 回调MiravelAdEventListener
 */
public class MiravelAdView extends RelativeLayout implements AsynDataLoader.Listener, AdEvent {
	public static final String AD_URL = "http://ads.example/ad";

	protected Context context;
	protected CommonAdVO vo;
	// 广告位尺寸(像素)
	protected int adWidht;
	protected int adHeight;
	protected AdImageView imageView;
	protected AdWebView webview;
	protected ImageButton imgBtn;
	protected MiravelAdEventListener adViewEventListener;
	protected MiravelAdView adView;
	// 视图唯一标识, 落地页关闭时用它找回调
	protected String hashNum;
	protected boolean isShowad = false;

	private String adId;
	private AD_TYPE adType;
	private Boolean isTest;
	// 刷新间隔(秒), 0不刷新
	private int repeatTime = 0;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * One Runnable instance is used for every post, so removeCallbacks can cancel the pending one;
	 * each run requests once, and the next post comes only after that result arrives.
	 */
	private final Runnable refresh = new Runnable() {
		public void run() {
			getData();
		}
	};

	public MiravelAdView(Context context) {
		super(context);
		init(context);
	}

	public MiravelAdView(Context context, AttributeSet attr) {
		super(context, attr);
		init(context);
	}

	/**
	 * Banner在创建时即开始加载; 插屏由loadAds加载
	 */
	public MiravelAdView(Context context, String adId, AD_TYPE adType, Boolean isTest, Context configContext) {
		super(context);
		// This must run before the density lookups below, because getDeviceDensity reads the
		// context stored here.
		Utils.init(configContext);
		init(context);
		this.adId = adId;
		this.adType = adType;
		this.isTest = isTest;
		// Example: a BANNER at density 2.0 gives 640 by 100 pixels; the cast truncates, so density
		// 1.5 gives 480 by 75.
		adWidht = (int) (adType.width * Utils.getDeviceDensity());
		adHeight = (int) (adType.height * Utils.getDeviceDensity());
		if (adType == AD_TYPE.BANNER) {
			getData();
		}
	}

	private void init(Context context) {
		this.context = context;
		this.adView = this;
		this.hashNum = String.valueOf(System.identityHashCode(this));
	}

	/**
	 * 设置广告事件回调
	 */
	public void setAdEventListener(MiravelAdEventListener listener) {
		this.adViewEventListener = listener;
		// The contains check keeps one entry per view when a listener is set again; the new
		// listener still takes effect, because getEvent reads the field.
		if (!MVModel.getInstance().events.contains(this)) {
			MVModel.getInstance().events.add(this);
		}
	}

	public void setAdRepeatTime(int timeInterval) {
		this.repeatTime = timeInterval;
		scheduleRefresh();
	}

	private void scheduleRefresh() {
		// Removing first means at most one refresh is ever pending, however often this runs.
		handler.removeCallbacks(refresh);
		if (repeatTime > 0) {
			// Seconds are converted to milliseconds as a long, e.g. 30 becomes 30000 ms.
			handler.postDelayed(refresh, repeatTime * 1000L);
		}
	}

	/**
	 * 请求广告: AD_URL?slot=..&type=banner|interstitial&w=..&h=..(dp)&test=..
	 */
	protected void getData() {
		// Views built with the one- or two-argument constructor have no adType, so they send no
		// request and schedule no refresh from here.
		if (adType == null) {
			MVLog.e("广告位未设置");
			return;
		}
		// Only the slot id is URL-encoded; w and h are the dp sizes, not the pixel ones, e.g.
		// BANNER sends type=banner&w=320&h=50.
		String url = AD_URL + "?slot=" + Uri.encode(adId) + "&type=" + adType.name().toLowerCase()
				+ "&w=" + adType.width + "&h=" + adType.height + "&test=" + isTest;
		MVLog.d("获取广告:" + url);
		new AsynDataLoader(url, this);
	}

	@Override
	public void onGetDataSucceed(CommonAdVO adVO) {
		this.vo = adVO;
		try {
			// UNKOWN or any other type renders nothing but still counts as shown and reports
			// success.
			switch (vo.adm_type) {
			case IMAGE:
				renderingImage();
				break;
			case MRAID:
				renderingMraid();
				break;
			default:
				break;
			}
			isShowad = true;
		} catch (Exception e) {
			// A render exception takes the failure path, which schedules the next refresh itself,
			// so the success callback below is skipped.
			onGetDataFailed("渲染广告失败 Error=" + e.getMessage());
			return;
		}
		scheduleRefresh();
		if (adViewEventListener != null) {
			adViewEventListener.onAdviewGotAdSucceed(adView);
		}
	}

	@Override
	public void onGetDataFailed(String failReason) {
		MVLog.e("获取广告失败: " + failReason);
		// Refresh is rescheduled on failure too, so a failing slot retries every repeatTime
		// seconds.
		scheduleRefresh();
		if (adViewEventListener != null) {
			adViewEventListener.onAdviewGotAdFail(adView);
		}
	}

	/**
	 * 子类渲染前调用: 移除上一次的素材视图
	 */
	protected void renderingImage() {
		// Subclasses call this before adding a new creative; the web view is destroyed and nulled,
		// while the image view is only detached and kept.
		removeCreative();
	}

	protected void renderingMraid() {
		removeCreative();
	}

	private void removeCreative() {
		if (imageView != null) {
			removeView(imageView);
		}
		if (webview != null) {
			removeView(webview);
			webview.destroy();
			webview = null;
		}
	}

	public void closeAds() {
		// Only the pending refresh is cancelled; the views and the event registration stay in
		// place.
		handler.removeCallbacks(refresh);
	}

	public void showAds(Activity activity) {
		// This restarts refresh only; the activity argument is not used here.
		scheduleRefresh();
	}

	/**
	 * 页面结束时调用: 停止刷新, 注销事件, 回收图片
	 */
	public void onActivityFinishing() {
		handler.removeCallbacks(refresh);
		// After removal, lookups by hash in the shared events list no longer find this view.
		MVModel.getInstance().events.remove(this);
		if (imageView != null) {
			imageView.dismissBitmap();
		}
		if (adViewEventListener != null) {
			adViewEventListener.onAdviewDestroyed(adView);
		}
	}

	@Override
	public String getHash() {
		return hashNum;
	}

	@Override
	public MiravelAdEventListener getEvent() {
		return adViewEventListener;
	}

	@Override
	public MiravelAdView getAdView() {
		return adView;
	}
}
