/*
 * Interface for an ad wrapper over a MiravelAdView, with hooks for initialization, listener, show,
 * close, refresh, repeat interval and activity finish.
 */
package com.miravel.ads.sdk.adcore.update;

import android.app.Activity;

import com.miravel.ads.sdk.adcore.MiravelAdView;

/**
 * 原来的mvad接口
 */
public interface IMvad {
	public MiravelAdView initAdView(Activity act, String adplaceId, int adSize, Boolean isTest);

	public void setAdEventListener(Object listener);

	public void closeAds();

	public void showAds(Activity act);

	public void forceRefresh(Activity act);

	public void setAdRepeatTime(int timeInterval);

	public void onActivityFinishing();
}
