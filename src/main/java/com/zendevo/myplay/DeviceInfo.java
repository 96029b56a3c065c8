/*
 * Device, app and network facts for request parameters. Device ids are name-based UUIDs built from
 * ANDROID_ID or IMEI, so the same input always yields the same UUID. getDeviceUuid falls back to a
 * random UUID saved in UserPrefs under "device_uuid". The network helpers read the active
 * connection from ConnectivityManager and report no connection as an empty string or false.
 */
package com.zendevo.myplay;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zendevo.myplay.util.ShareCodeUtils;
import com.zendevo.myplay.util.UserPrefs;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

/**
 * 设备、版本、渠道与网络信息 (接口的公共参数和签名用)
 */
public class DeviceInfo {

	/**
	 * 设备唯一标识：由 ANDROID_ID 生成；取不到时生成一个随机 UUID 并保存
	 */
	public static String getDeviceUuid(Context context) {
		// ANDROID_ID wins whenever present; the saved value is consulted only when it is empty.
		String uuid = getAndroidIdDeviceUuid(context);
		if (TextUtils.isEmpty(uuid)) {
			uuid = UserPrefs.getString(context, "device_uuid", "");
			if (TextUtils.isEmpty(uuid)) {
				// Generated once and stored, so later calls read the same value back.
				uuid = UUID.randomUUID().toString();
				UserPrefs.putString(context, "device_uuid", uuid);
			}
		}
		return uuid;
	}

	/**
	 * 由 IMEI 生成的 UUID (无权限或无电话模块时为空)
	 */
	public static String getTelephonyDeviceUuid(Context context) {
		String imei = null;
		try {
			// Without phone-state permission getDeviceId throws; any exception leaves imei null,
			// which becomes "".
			imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			// 没有 READ_PHONE_STATE 权限
		}
		return toUuid(imei);
	}

	/**
	 * 由 ANDROID_ID 生成的 UUID
	 */
	public static String getAndroidIdDeviceUuid(Context context) {
		return toUuid(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
	}

	private static String toUuid(String id) {
		// Name-based UUID: one ID always maps to one UUID; getBytes uses the platform default
		// charset.
		return TextUtils.isEmpty(id) ? "" : UUID.nameUUIDFromBytes(id.getBytes()).toString();
	}

	/**
	 * 渠道号 (从安装包读取并缓存)
	 */
	public static String getUmengChannel(Context context) {
		return ShareCodeUtils.getChannel(context);
	}

	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package name yields "" rather than null.
			return "";
		}
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getDeviceBrand() {
		return Build.BRAND;
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null manager or no active network gives null, which each caller below treats as
		// offline.
		return manager == null ? null : manager.getActiveNetworkInfo();
	}

	/**
	 * 当前连接方式，如 WIFI、MOBILE；无网络时为空
	 */
	public static String getNetworkTypeName(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		String name = info == null ? null : info.getTypeName();
		// Returns "" instead of null, so callers can append the value directly.
		return name == null ? "" : name;
	}

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// Only the WIFI type counts; a connected mobile network gives false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * 本机的 IPv4 地址 (非回环)，取不到时为空
	 */
	public static String getIpAddress(Context context) {
		try {
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					// The 4-byte check keeps IPv4 only; the first non-loopback match wins, in the
					// order the interfaces are listed.
					if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			// Any error, including a null interface list reaching Collections.list, is logged and
			// falls through to "".
			e.printStackTrace();
		}
		return "";
	}
}
