/*
 * Handles push SDK callbacks. A successful bind saves the app, user and channel ids in UserPrefs
 * and reports them to the server through AppUiHelper.sendPushRegister. The static
 * AppConfig.pushBound flag allows only one report while it is set, and a failed report clears it.
 * Clicking a notification opens HallSecKillInitActivity. Pass-through messages, tag results and
 * unbind are only logged.
 */
package com.zendevo.myplay.receiver;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.zendevo.myplay.AppConfig;
import com.zendevo.myplay.PokerApplication;
import com.zendevo.myplay.ui.HallSecKillInitActivity;
import com.zendevo.myplay.util.AppUiHelper;
import com.zendevo.myplay.util.LogUtil;
import com.zendevo.myplay.util.UserPrefs;

import java.util.List;

/**
 * 百度推送回调：绑定成功后保存并上报绑定信息，点击通知时打开秒杀界面
 */
public class MyPushMessageReceiver extends FrontiaPushMessageReceiver {
	private static final String TAG = "MyPushMessageReceiver";

	@Override
	public void onBind(Context context, int errorCode, String appid,
                  String userId, String channelId, String requestId) {
		// Built on every bind but logged only when the report branch below runs.
		String responseString = "onBind errorCode=" + errorCode + " appid="
				+ appid + " userId=" + userId + " channelId=" + channelId
				+ " requestId=" + requestId;
		// A non-zero error code, or a bind while pushBound is already true, skips both saving and
		// reporting.
		if (errorCode == 0 && !AppConfig.pushBound) {
			// Set before the request goes out, so a second bind that arrives while the report is
			// still pending does not send another report.
			AppConfig.pushBound = true;
			UserPrefs.putString(context, "bdAppId", appid);
			UserPrefs.putString(context, "bdUserId", userId);
			UserPrefs.putString(context, "bdChannelId", channelId);
			LogUtil.d(TAG, responseString, "onBind:");

			PokerApplication app = PokerApplication.getInstance();
			app.cancelAllRequests();

			// The user id falls back to an empty string when none is stored. A failed report
			// clears pushBound, so the next successful bind reports again.
			AppUiHelper.sendPushRegister(context, UserPrefs.getString(context, "userid", ""), appid, channelId, userId, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					// The server's reply is only logged, and pushBound stays true, so later binds
					// in this process do not report again.
					LogUtil.d(TAG, response, "");
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					AppConfig.pushBound = false;
				}
			});
		}
	}

	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
		// Pass-through messages are only logged and start no screen.
		LogUtil.d(TAG, "透传消息 message=\"" + message + "\" customContentString="
				+ customContentString, "onMessage:");
	}

	@Override
	public void onNotificationClicked(Context context, String title, String description,
			String customContent) {
		LogUtil.d(TAG, "通知点击 title=\"" + title + "\" description=\""
				+ description + "\" customContent=" + customContent, "onNotificationClicked:");
		// Every notification click opens the same screen, whatever its title or custom content.
		openHallActivity(context);
	}

	@Override
	public void onSetTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		// The tag and unbind callbacks below only build a log line and change no state.
		String responseString = "onSetTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		LogUtil.d(TAG, responseString, "onSetTags:");
	}

	@Override
	public void onDelTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onDelTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		LogUtil.d(TAG, responseString, "onDelTags:");
	}

	@Override
	public void onListTags(Context context, int errorCode,
			List<String> sucessTags, String requestId) {
		String responseString = "onListTags errorCode=" + errorCode + " tags="
				+ sucessTags;
		LogUtil.d(TAG, responseString, "onListTags:");
	}

	@Override
	public void onUnbind(Context context, int errorCode,
			String requestId) {
		String responseString = "onUnbind errorCode=" + errorCode
				+ " requestId = " + requestId;
		LogUtil.d(TAG, responseString, "onUnbind:");
	}

	/**
	 * 打开秒杀大厅界面
	 */
	private void openHallActivity(Context context) {
		Intent intent = new Intent();
		intent.setClass(context.getApplicationContext(), HallSecKillInitActivity.class);
		// The application context is not an Activity, so startActivity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.getApplicationContext().startActivity(intent);
	}
}
