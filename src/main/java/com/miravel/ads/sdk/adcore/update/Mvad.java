/*
 * Implements IMvad by forwarding calls to a held MiravelAdView and logging each call's name first.
 * The forwarding methods do nothing beyond logging while that view is null.
 */
package com.miravel.ads.sdk.adcore.update;

import android.app.Activity;

import com.miravel.ads.sdk.adcore.MiravelAdView;
import com.miravel.ads.sdk.adcore.MvInterstitialAd;
import com.miravel.ads.sdk.utils.MVLog;

/**
 * 原来的mvad实现
 */
public class Mvad implements IMvad {
	private MiravelAdView adView = null;

	public Mvad() {

	}

	@Override
	public MiravelAdView initAdView(Activity act, String adplaceId, int adSize, Boolean isTest) {
		return null;
	}

	@Override
	public void setAdEventListener(Object listener) {
	}

	@Override
	public void closeAds() {
		MVLog.i("closeAds");
		if (adView != null) {
			adView.closeAds();
		}
	}

	@Override
	public void showAds(Activity act) {
		MVLog.i("showAds");
		if (adView != null) {
			adView.showAds(act);
		}
	}

	@Override
	public void forceRefresh(Activity act) {
		MVLog.i("forceRefresh");
		// The held view is cast to MvInterstitialAd so it can reload through loadAds with the
		// given Activity.
		if (adView != null) {
			((MvInterstitialAd) adView).loadAds(act);
		}
	}

	@Override
	public void setAdRepeatTime(int timeInterval) {
		MVLog.i("setAdRepeatTime");
		if (adView != null) {
			adView.setAdRepeatTime(timeInterval);
		}
	}

	@Override
	public void onActivityFinishing() {
		MVLog.i("onActivityFinishing");
		if (adView != null) {
			adView.onActivityFinishing();
		}
	}
}
