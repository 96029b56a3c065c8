package com.miravel.ads.sdk.adcore;

/**
 * Callbacks an ad view sends to the host app; each receives the MiravelAdView the event concerns.
 */
public interface MiravelAdEventListener {
	/**
	 * 广告数据获取成功后回调此函数
	 */
	public void onAdviewGotAdSucceed(MiravelAdView adView);

	/**
	 * 获取广告数据失败后回调此函数
	 */
	public void onAdviewGotAdFail(MiravelAdView adView);

	/**
	 * 用户点击广告后回调此函数
	 */
	public void onAdviewClicked(MiravelAdView adView);

	/**
	 * 用户点击关闭广告后回调此函数
	 */
	public void onAdviewClosed(MiravelAdView adView);

	/**
	 * 广告的内部落地页关闭后回调此函数
	 */
	public void onAdviewDismissedLandpage(MiravelAdView adView);

	/**
	 * 广告的内部落地页显示后回调此函数
	 */
	public void onAdviewIntoLandpage(MiravelAdView adView);

	/**
	 * 广告销毁后回调此函数
	 */
	public void onAdviewDestroyed(MiravelAdView adView);
}
