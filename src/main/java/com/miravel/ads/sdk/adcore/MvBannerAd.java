/*
 * Banner variant of MiravelAdView that stays inside the host layout. It draws the ad either as an
 * image view centered in an adWidht by adHeight box or as a web view of that size. It shows or
 * hides itself by toggling visibility and the isShowad flag after running the base-class behavior.
 */
package com.miravel.ads.sdk.adcore;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.miravel.ads.sdk.utils.MVLog;
import com.miravel.ads.sdk.view.AdImageView;
import com.miravel.ads.sdk.view.AdWebView;

/**
 * Banner广告显示视图
 * 
 */
public class MvBannerAd extends MiravelAdView {

	/**
	 * 构造, 包含Context参数的才允许new
	 * 
	 * @param context
	 */
	@Deprecated
	public MvBannerAd(Context context) {
		super(context);
	}

	/**
	 * 不推荐使用该方法初始化
	 * 
	 * @param context
	 * @param attr
	 */
	@Deprecated
	public MvBannerAd(Context context, AttributeSet attr) {
		super(context, attr);
	}

	/**
	 * 推荐该方法初始化
	 * 
	 * @param context
	 * @param adId
	 * @param adType
	 * @param isTest
	 *            是否正式测试
	 * @param configContext
	 *            完成初始化的附带条件
	 */
	public MvBannerAd(Context context, String adId, AD_TYPE adType, Boolean isTest, Context configContext) {
		super(context, adId, adType, isTest, configContext);
	}

	@Override
	protected void renderingImage() {
		super.renderingImage();

		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(adWidht, adHeight);
		rp.addRule(RelativeLayout.CENTER_IN_PARENT);
		// 刷新前需删除图片
		if (imageView != null) {
			imageView.dismissBitmap();
		}
		// The new image view gets the listener, this view and hashNum, and is added centered
		// before showAD(vo) draws the loaded ad into it.
		imageView = new AdImageView(context, adViewEventListener, this, hashNum);
		addView(imageView, rp);
		imageView.showAD(vo);
	}

	@Override
	public void closeAds() {
		super.closeAds();
		try {
			// The listener is told of the close with the base class's adView before the banner is
			// set to GONE; any exception is only logged.
			if (adViewEventListener != null) {
				adViewEventListener.onAdviewClosed(adView);
			}
			this.setVisibility(GONE);
			isShowad = false;
		} catch (Exception e) {
			MVLog.e("关闭广告失败: Error=" + e.getMessage());
		}
	}

	@Override
	public void showAds(Activity activity) {
		super.showAds(activity);
		try {
			this.setVisibility(VISIBLE);
			isShowad = true;
		} catch (Exception e) {
			MVLog.e("关闭广告失败: Error=" + e.getMessage());
		}
	}

	@Override
	protected void renderingMraid() {
		super.renderingMraid();

		// Unlike the image path, the web view gets no centering rule.
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(adWidht, adHeight);
		webview = new AdWebView(context);
		webview.showAD(vo, adViewEventListener, this, hashNum);
		addView(webview, rp);
	}

}
