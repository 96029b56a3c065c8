/*
 * Ad slot kinds, each with a width and height in dp that the ad view scales to pixels.
 */
package com.miravel.ads.sdk.adcore;

/**
 * 广告类型, 带广告位尺寸(dp)
 */
public enum AD_TYPE {
	BANNER(320, 50),
	INTERSTITIAL(300, 250);

	public final int width;
	public final int height;

	AD_TYPE(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
