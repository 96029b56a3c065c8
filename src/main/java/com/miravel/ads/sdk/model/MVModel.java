/*
 * A singleton that holds the ad views' event registrations plus one track reporter, one activation
 * list and one system receiver. Each of these is created with the model and shared through the
 * getters. TrackManager sends a background GET for a click or an install without using the answer.
 * getClosebtnBitmap loads the close-button image through the context stored by Utils, so
 * Utils.init must have run first.
 */
package com.miravel.ads.sdk.model;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.miravel.ads.sdk.interfaces.AdEvent;
import com.miravel.ads.sdk.res.TrackType;
import com.miravel.ads.sdk.task.AsynTrackHandler;
import com.miravel.ads.sdk.task.NetsTask;
import com.miravel.ads.sdk.utils.MVLog;
import com.miravel.ads.sdk.utils.Utils;
import com.miravel.ads.sdk.vo.CommonAdVO;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * SDK全局数据: 广告视图事件, 跟踪上报, 安装与激活
 */
public class MVModel {
	public static final String TRACK_URL = "http://ads.example/track";

	private static MVModel instance = null;
	// 广告视图登记的事件, 落地页关闭时按hash回调
	public final ArrayList<AdEvent> events = new ArrayList<AdEvent>();
	private final TrackManager trackManager = new TrackManager();
	private final ActiveAppHandler activeAppHandler = new ActiveAppHandler();
	private final SystemReceiver systemReceiver = new SystemReceiver();

	/**
	 * Only creation is synchronized; the events list is a plain ArrayList with no locking of its
	 * own.
	 */
	public static synchronized MVModel getInstance() {
		if (instance == null) {
			instance = new MVModel();
		}
		return instance;
	}

	public TrackManager getTrackManager() {
		return trackManager;
	}

	public ActiveAppHandler getActiveAppHandler() {
		return activeAppHandler;
	}

	public SystemReceiver getSystemReceiver() {
		return systemReceiver;
	}

	/**
	 * 插屏关闭按钮, 读assets里的miravel_ad_close.png
	 */
	public Drawable getClosebtnBitmap() throws IOException {
		Context context = Utils.getContext();
		// A missing asset throws IOException to the caller.
		InputStream in = context.getAssets().open("miravel_ad_close.png");
		try {
			return new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));
		} finally {
			// The stream is closed even if decoding throws; undecodable data makes decodeStream
			// return null, giving a drawable without a bitmap.
			in.close();
		}
	}

	/**
	 * 跟踪上报: GET TRACK_URL?type=..&event=clickEventId&ist=..&iet=..
	 */
	public static class TrackManager {
		public void registerTrack(CommonAdVO vo, TrackType type) {
			// Only clickEventId is encoded; the install times are raw longs and stay 0 when never
			// set.
			String url = TRACK_URL + "?type=" + type.name() + "&event=" + Uri.encode(vo.clickEventId)
					+ "&ist=" + vo.installStartTime + "&iet=" + vo.installEndTime;
			MVLog.d("跟踪上报:" + url);
			new AsynTrackHandler() {
				@Override
				protected Boolean doInBackground(String... params) {
					// The task result only records whether a 200 body came back.
					return NetsTask.getAdData(params[0]) != null;
				}
			}.execute(url);
		}
	}

	/**
	 * 已安装, 等待激活的广告应用
	 */
	public static class ActiveAppHandler {
		private final ArrayList<CommonAdVO> apps = new ArrayList<CommonAdVO>();

		public void regApps(CommonAdVO vo) {
			// Duplicates are not filtered; the same ad can be added twice.
			apps.add(vo);
		}
	}
}
