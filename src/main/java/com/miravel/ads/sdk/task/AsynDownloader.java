/*
 * Downloads an ad's app file in an AsyncTask. It first requests the ad's tap-tagged link with
 * redirects turned off, and only a 301 or 302 answer leads on. The redirect target's query may
 * yield a click event id, which is stored back on the ad. That target is then fetched with
 * redirects allowed, and a 200 body is streamed into the ad's file path. Every other status, and
 * any exception, is logged and yields false.
 */
package com.miravel.ads.sdk.task;

import android.os.AsyncTask;

import com.miravel.ads.sdk.utils.MVLog;
import com.miravel.ads.sdk.vo.CommonAdVO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsynDownloader extends AsyncTask<CommonAdVO, Integer, Boolean> {
	/**
	 * Byte counts used to work out the percent passed to onProgressUpdate.
	 */
	private int fileSize = 0;
	private int downloaded = 0;

	protected void onPreExecute() {
		super.onPreExecute();
	}

	protected Boolean doInBackground(CommonAdVO... params) {
		try {
			CommonAdVO vo = params[0];
			String urlString = vo.tld;
			MVLog.d(vo.tld);
			String filePath = vo.apkFilePath;

			File file = new File(filePath);

			URL url = new URL(urlString);

			HttpURLConnection conn;
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(1000);
			conn.setRequestMethod("GET");
			conn.setInstanceFollowRedirects(false);

			if (conn.getResponseCode() == 302 || conn.getResponseCode() == 301) {
				String location = conn.getHeaderField("Location");
				url = new URL(location);

				String[] parmas = null;
				if (url.getQuery() != null)
					parmas = url.getQuery().split("&");
				if (parmas != null)
					for (String param : parmas) {
						// Takes the value after '=' from the first query parameter that contains
						// _mvosr and has a value; a matching parameter with nothing after '=' is
						// skipped and the scan goes on.
						if (param.contains("_mvosr")) {
							String[] resp = param.split("=");
							if (resp.length > 1) {
								vo.clickEventId = resp[1];
								break;
							}
						}
					}

				conn = (HttpURLConnection) url.openConnection();

				conn.setConnectTimeout(1000);
				conn.setRequestMethod("GET");
				conn.setInstanceFollowRedirects(true);
				conn.setDoInput(true);

				MVLog.d("下载应用:开始, PATH:" + filePath + ",URL:" + location);

				fileSize = conn.getContentLength();

				if (conn.getResponseCode() == 200) {
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(file);
					int count = 0;
					byte[] buffer = new byte[1024];

					while ((count = is.read(buffer)) != -1) {
						fos.write(buffer, 0, count);
						downloaded += count;
						// For example, 512 of 2048 bytes gives round(0.25 * 100) = 25.
						onProgressUpdate(Math.round((downloaded / (float) fileSize) * 100));
					}

					is.close();
					fos.close();
					conn.disconnect();
					return true;
				} else {
					MVLog.e("下载应用:301错误，ErrorCode=" + conn.getResponseCode());
					return false;
				}
			} else {
				MVLog.e("下载应用:错误，ErrorCode=" + conn.getResponseCode());
				return false;
			}
		} catch (Exception e) {
			MVLog.e("下载应用中:ERROR:" + e.getMessage());
			return false;
		}
	}

	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
	}

	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	protected void onCancelled() {
		MVLog.d("获取数据:Cancelled");
		super.onCancelled();
	}
}
