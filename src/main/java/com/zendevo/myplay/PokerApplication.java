/*
 * An Application subclass that publishes itself as a static instance in onCreate and lazily
 * creates one Volley RequestQueue. Requests are tagged, so callers can cancel by tag or cancel
 * everything. getInstance and getAppContext give usable values only after onCreate.
 */
package com.zendevo.myplay;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

/**
 * 应用入口：全局 Context、唯一的 Volley 请求队列和前台标记
 */
public class PokerApplication extends Application {

	private static final String TAG = PokerApplication.class.getSimpleName();

	/**
	 * 应用是否已在前台 (BaseActivity 维护, 为 false 时上报启动)
	 */
	public static boolean inForeground;

	private static PokerApplication instance;

	private RequestQueue requestQueue;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static PokerApplication getInstance() {
		return instance;
	}

	public static Context getAppContext() {
		return instance.getApplicationContext();
	}

	public RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			// Created on first use from the application context; this check is not synchronized.
			requestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return requestQueue;
	}

	public void addToRequestQueue(Request<?> req, String tag) {
		// A null or empty tag falls back to the class name, so cancelRequests with that name
		// removes all untagged requests together.
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		getRequestQueue().add(req);
	}

	public void addToRequestQueue(Request<?> req) {
		addToRequestQueue(req, TAG);
	}

	/**
	 * 图片请求，可指定是否缓存
	 */
	public void addToRequestQueue(ImageRequest req, String tag, boolean shouldCache) {
		// The cache flag is set before the request joins the queue.
		req.setShouldCache(shouldCache);
		addToRequestQueue(req, tag);
	}

	public void cancelRequests(String tag) {
		getRequestQueue().cancelAll(tag);
	}

	public void cancelAllRequests() {
		getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				// The filter matches every request, so all tags are cancelled.
				return true;
			}
		});
	}
}
