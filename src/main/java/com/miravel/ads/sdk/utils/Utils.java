/*
 * A static holder for one context, used for density and screen-size lookups. init must run before
 * either lookup, or they throw NullPointerException.
 */
package com.miravel.ads.sdk.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 保存应用Context, 提供设备信息
 */
public class Utils {
	private static Context context = null;

	public static void init(Context ctx) {
		// Keeps the application context when one exists, so a passed activity is not retained.
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
	}

	public static Context getContext() {
		return context;
	}

	public static float getDeviceDensity() {
		return context.getResources().getDisplayMetrics().density;
	}

	/**
	 * 屏幕宽高(像素): {width, height}
	 */
	public static int[] getDeviceScreenSizeWithInt() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}
}
