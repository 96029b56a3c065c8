/*
 * Blocking HTTP GET helpers for ad text and creative images. Both share open's timeouts, return
 * null on a non-200 status or any exception, and disconnect in finally. Because they block,
 * callers run them on background threads, such as the tracking task.
 */
package com.miravel.ads.sdk.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.miravel.ads.sdk.utils.MVLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络请求: 广告数据和素材图片
 */
public class NetsTask {
	/**
	 * Milliseconds, applied separately to connecting and to each read.
	 */
	private static final int TIMEOUT = 10000;

	/**
	 * GET请求, 返回UTF-8文本; 非200或网络错误返回null
	 */
	public static String getAdData(String url) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			// Any status other than 200, e.g. 204 or 404, returns null.
			if (conn.getResponseCode() != 200) {
				MVLog.e("获取数据:错误，ErrorCode=" + conn.getResponseCode() + " URL:" + url);
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count;
			// Reads in 1 KB chunks until end of stream; the whole body is held in memory.
			while ((count = is.read(buffer)) != -1) {
				bos.write(buffer, 0, count);
			}
			is.close();
			// The body is decoded as UTF-8 whatever charset the server declares.
			return bos.toString("UTF-8");
		} catch (Exception e) {
			MVLog.e("获取数据:ERROR:" + e.getMessage() + " URL:" + url);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 下载素材图片; 失败返回null
	 */
	public static Bitmap getAdresource(String url, Context context) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			if (conn.getResponseCode() != 200) {
				MVLog.e("获取图片资源失败 ErrorCode=" + conn.getResponseCode() + " URL:" + url);
				return null;
			}
			InputStream is = conn.getInputStream();
			// decodeStream returns null for data it cannot decode, so a 200 response with a
			// non-image body also yields null.
			Bitmap bmp = BitmapFactory.decodeStream(is);
			is.close();
			return bmp;
		} catch (Exception e) {
			MVLog.e("获取图片资源失败 URL:" + url + " Error:" + e.getMessage());
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestMethod("GET");
		conn.setDoInput(true);
		return conn;
	}
}
