package com.zendevo.myplay.util;

/**
 * 调试日志，同 LogUtil.d
 */
public class AppLogger {

	public static void log(String tag, Object msg, String where) {
		LogUtil.d(tag, String.valueOf(msg), where);
	}
}
