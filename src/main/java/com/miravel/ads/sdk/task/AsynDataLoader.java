/*
 * Fetches and parses one ad for a URL on a new thread, then reports the outcome to a Listener
 * through one Handler that every loader shares.
 */
package com.miravel.ads.sdk.task;

import android.os.Handler;
import android.os.Message;

import com.miravel.ads.sdk.vo.CommonAdVO;

public class AsynDataLoader {

	/**
	 * Created when the class loads, so it binds to that thread's Looper; each message it receives
	 * is reposted there as a ResultRunable.
	 */
	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			handler.post(new ResultRunable(msg));
		}
	};

	public interface Listener {
		public void onGetDataSucceed(CommonAdVO adVO);

		public void onGetDataFailed(String failReason);
	}

	/**
	 * <p>
	 * 异步数据加载器，负责创建数据加载和解析线程，并传入回调接口和URL地址
	 * </p>
	 * 
	 * @param url
	 * @param listener
	 */
	public AsynDataLoader(String url, Listener listener) {
		DataLoaderRunable runable = new DataLoaderRunable(url, handler, listener);
		new Thread(runable).start();
	}
}
