/*
 * Runs as the loader thread's body: it fetches the ad text for a URL, parses it, and completes the
 * ad's content before reporting. Each outcome is one message whose obj map always carries the
 * listener, with what 1 and a vo entry on success, or what 0 on failure.
 */
package com.miravel.ads.sdk.task;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.miravel.ads.sdk.utils.Utils;
import com.miravel.ads.sdk.vo.CommonAdVO;

import java.util.HashMap;

class DataLoaderRunable implements Runnable {

	private String url = null;
	private Handler handler = null;
	private AsynDataLoader.Listener listener = null;

	public DataLoaderRunable(String url, Handler handler, AsynDataLoader.Listener listener) {
		this.url = url;
		this.handler = handler;
		this.listener = listener;
	}

	public void run() {
		Message handlerMessage = new Message();
		HashMap<String, Object> objs = new HashMap<String, Object>();
		objs.put("listener", listener);
		handlerMessage.obj = objs;
		String data = NetsTask.getAdData(url);

		if (data == null) {
			handlerMessage.what = 0;
			// dispatchMessage runs the handler's handleMessage on this worker thread, and that
			// method then posts the result to the handler's Looper.
			handler.dispatchMessage(handlerMessage);
			return;
		} else {
			CommonAdVO vo = ParsedataTask.parseCommonData(data);
			// A missing ad or missing markup counts as failure, as does an image whose bitmap
			// cannot be fetched or markup that checkHtmlData rejects.
			if (vo != null && vo.adm != null) {
				switch (vo.adm_type) {
					case IMAGE:
						Bitmap bmp = NetsTask.getAdresource(vo.adm, Utils.getContext());
						vo.bmp = bmp;
						if (bmp != null) {
							handlerMessage.what = 1;
							objs.put("vo", vo);
							handler.dispatchMessage(handlerMessage);
						} else {
							handlerMessage.what = 0;
							handler.dispatchMessage(handlerMessage);
						}
						break;
					case MRAID:
						String result = ParsedataTask.checkHtmlData(vo.adm);
						if (result != null) {
							vo.html = result;
							handlerMessage.what = 1;
							objs.put("vo", vo);
							handler.dispatchMessage(handlerMessage);
						} else {
							handlerMessage.what = 0;
							handler.dispatchMessage(handlerMessage);
						}
						break;
					case UNKOWN:
					default:
						handlerMessage.what = 0;
						handler.dispatchMessage(handlerMessage);
						break;
				}
			} else {

				handlerMessage.what = 0;
				handler.dispatchMessage(handlerMessage);
			}
		}
	}
}
