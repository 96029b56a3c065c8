/*
 * Actions an MRAID creative can request: open a page, close the ad, download an app.
 */
package com.miravel.ads.sdk.interfaces;

/**
 * MRAID调用的控制器
 */
public interface IMraidController {
	public Boolean openPage(String url);

	public Boolean closeAd();

	public Boolean appDownload(String ld);
}
