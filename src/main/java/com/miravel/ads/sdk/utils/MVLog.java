/*
 * Logging wrappers under one tag; String.valueOf turns a null message into the text "null".
 */
package com.miravel.ads.sdk.utils;

import android.util.Log;

/**
 * SDK日志
 */
public class MVLog {
	private static final String TAG = "MiravelSDK";

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
