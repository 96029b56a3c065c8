/*
 * Reads app configuration: the push-bound flag comes straight from the static AppConfig field, and
 * named strings come from the application's manifest meta-data.
 */
package com.zendevo.myplay.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.zendevo.myplay.AppConfig;

/**
 * 读取应用配置
 */
public class AppConfigUtil {

	/**
	 * 百度推送是否已绑定 (AppConfig.pushBound)
	 */
	public static boolean isPushBound(Context context) {
		return AppConfig.pushBound;
	}

	/**
	 * 读取 AndroidManifest 中 application 的 meta-data，没有时为 null
	 */
	public static String getConfigValue(Context context, String key) {
		try {
			// Without GET_META_DATA the returned info carries no metaData bundle.
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// Bundle.getString also gives null when the key holds a non-string value.
			return info.metaData == null ? null : info.metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
