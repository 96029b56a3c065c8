/*
 * Holds ad instances for the whole process: a map from each activity to its banner, and a single
 * interstitial slot. Registering a banner first scans the existing keys, then stores the new pair.
 * The interstitial is simply overwritten.
 */
package com.miravel.ads.sdk.model;

import android.app.Activity;

import com.miravel.ads.sdk.adcore.MvBannerAd;
import com.miravel.ads.sdk.adcore.MvInterstitialAd;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 保存广告实例: 每个Activity的Banner, 唯一的插屏
 */
public class InstanceModel {
	private static InstanceModel instance = null;
	private final HashMap<Activity, MvBannerAd> banners = new HashMap<Activity, MvBannerAd>();
	private MvInterstitialAd interstitial = null;

	/**
	 * Synchronized so that concurrent first calls still create a single instance.
	 */
	public static synchronized InstanceModel getInstance() {
		if (instance == null) {
			instance = new InstanceModel();
		}
		return instance;
	}

	public void regBannerInstance(Activity activity, MvBannerAd banner) {
		// Banners of finished screens are dropped, so the map keeps no dead activity.
		Iterator<Activity> it = banners.keySet().iterator();
		while (it.hasNext()) {
			if (it.next().isFinishing()) {
				it.remove();
			}
		}
		// put replaces any earlier banner for the same activity, so each activity keeps one.
		banners.put(activity, banner);
	}

	public MvInterstitialAd getInterstitialInstance() {
		return interstitial;
	}

	public void setInterstitialInstance(MvInterstitialAd ad) {
		// Passing null empties the slot.
		interstitial = ad;
	}
}
