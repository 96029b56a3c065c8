/*
 * Static entry points that create ad views and keep them in InstanceModel: banners are added to a
 * caller's layout and registered per activity, while a single interstitial is shared, created on
 * the first request and reloaded on later ones. closeInterstitial and reloadInterstitial act on
 * that stored instance and return null if none exists yet.
 */
package com.miravel.ads.sdk.adcore;

import android.app.Activity;
import android.view.ViewGroup;

import com.miravel.ads.sdk.model.InstanceModel;
import com.miravel.ads.sdk.model.MVModel;
import com.miravel.ads.sdk.utils.Utils;

/**
 * 媒加sdk入口
 */
public class MiravelSimpleAds {

	/**
	 * 初始化媒加Banner
	 */
	@SuppressWarnings("deprecation")
	public static MvBannerAd initSimpleBanner(ViewGroup parentView, Activity activity,
			String slotId, Boolean test) {
		MvBannerAd mvBanner = new MvBannerAd(activity, slotId,
				AD_TYPE.BANNER, test, activity.getApplicationContext());
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// With a null parent the banner is returned but neither attached nor registered.
		if (parentView != null) {
			parentView.addView(mvBanner, lp); // 将MVAdview添加到指定的父控件中
			InstanceModel.getInstance().regBannerInstance(activity,mvBanner);
		}
		return mvBanner;
	}


	public static MvInterstitialAd initSimpleInterstitial(Activity activity,
			String slotId, Boolean test) {
			Utils.init(activity.getApplicationContext());
        MvInterstitialAd vi = InstanceModel.getInstance().getInterstitialInstance();
	    if (vi == null) {
            vi = new MvInterstitialAd(
                    activity, slotId, AD_TYPE.INTERSTITIAL,
                    test, activity.getApplicationContext());
            vi.loadAds(activity);
            InstanceModel.getInstance().setInterstitialInstance(vi);
	    }else{
		    // On reuse the slotId and test arguments are not applied; the stored instance just
		    // loads again.
		    vi.loadAds(activity);
	    }
		return vi;
	}

	public static MvInterstitialAd closeInterstitial(Activity activity) {
		MvInterstitialAd vi =  InstanceModel.getInstance().getInterstitialInstance();
        if (vi != null) {
            vi.closeAds();
        } 
		return vi;
	}

	public static MvInterstitialAd reloadInterstitial(Activity activity) {
		MvInterstitialAd vi =  InstanceModel.getInstance().getInterstitialInstance();
        if (vi != null) 
            vi.loadAds(activity);
        return vi;
	}
	public static void unregisterMiravelReceiver(Activity activity){
		try{
			// Unregistering a receiver that is not registered throws, so repeated calls are
			// absorbed by the empty catch.
			activity.getApplicationContext().unregisterReceiver(MVModel.getInstance().getSystemReceiver()); 
		}catch(Exception ex){}
	}
}
