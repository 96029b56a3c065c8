/*
 * Abstract AsyncTask base that takes string parameters. Unless a subclass overrides
 * doInBackground, it does nothing and reports false, and a cancellation is only logged before the
 * default handling.
 */
package com.miravel.ads.sdk.task;

import android.os.AsyncTask;

import com.miravel.ads.sdk.utils.MVLog;

public abstract class AsynTrackHandler extends AsyncTask<String, Integer, Boolean> {

	protected void onPreExecute() {
		super.onPreExecute();
	}

	protected Boolean doInBackground(String... params) {
		return false;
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
