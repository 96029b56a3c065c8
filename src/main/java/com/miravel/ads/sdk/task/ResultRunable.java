/*
 * Unpacks a Message whose obj is a HashMap with a "listener" entry and, on success, a "vo" entry.
 */
package com.miravel.ads.sdk.task;

import android.os.Message;

import com.miravel.ads.sdk.vo.CommonAdVO;

import java.util.HashMap;

/**
 * 在主线程把加载结果交给AsynDataLoader.Listener: what为1成功(obj带"vo"), 否则失败
 */
class ResultRunable implements Runnable {

	private Message msg = null;

	public ResultRunable(Message msg) {
		this.msg = msg;
	}

	@SuppressWarnings("unchecked")
	public void run() {
		HashMap<String, Object> objs = (HashMap<String, Object>) msg.obj;
		AsynDataLoader.Listener listener = (AsynDataLoader.Listener) objs.get("listener");
		// With no listener in the map, the result is dropped silently.
		if (listener == null) {
			return;
		}
		if (msg.what == 1) {
			listener.onGetDataSucceed((CommonAdVO) objs.get("vo"));
		} else {
			// Any what other than 1 reports the same fixed failure reason.
			listener.onGetDataFailed("获取广告数据失败");
		}
	}
}
