/*
 * Lets a shared list look up an ad view and its listener by the view's hash string.
 */
package com.miravel.ads.sdk.interfaces;

import com.miravel.ads.sdk.adcore.MiravelAdEventListener;
import com.miravel.ads.sdk.adcore.MiravelAdView;

/**
 * 广告视图的事件登记, 按hash找到回调
 */
public interface AdEvent {
	public String getHash();

	public MiravelAdEventListener getEvent();

	public MiravelAdView getAdView();
}
