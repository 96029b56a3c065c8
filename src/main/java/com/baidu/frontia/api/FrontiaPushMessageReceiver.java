/*
 * Turns push-service broadcasts into typed callbacks that a subclass implements. onReceive reads
 * the action and calls at most one callback per broadcast. Message and notification-click actions
 * map straight to onMessage and onNotificationClicked. A receive action carries a method name plus
 * shared extras (error code, request id, tag lists), and the method name selects the bind, unbind
 * or tag callback.
 */
package com.baidu.frontia.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.internal.PushManager;

import java.util.List;

/**
 * 推送广播接收基类：把推送服务发来的广播转成下面的回调
 */
public abstract class FrontiaPushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Each matched action returns right after its callback, so the later checks never run for
		// it.
		if (PushManager.ACTION_MESSAGE.equals(action)) {
			onMessage(context, intent.getStringExtra(PushManager.EXTRA_MESSAGE),
					intent.getStringExtra(PushManager.EXTRA_CUSTOM_CONTENT));
			return;
		}
		if (PushManager.ACTION_NOTIFICATION_CLICK.equals(action)) {
			onNotificationClicked(context, intent.getStringExtra(PushManager.EXTRA_TITLE),
					intent.getStringExtra(PushManager.EXTRA_DESCRIPTION), intent.getStringExtra(PushManager.EXTRA_CUSTOM_CONTENT));
			return;
		}
		// Any other action, including a null one, ends here with no callback.
		if (!PushManager.ACTION_RECEIVE.equals(action)) {
			return;
		}
		String method = intent.getStringExtra(PushManager.EXTRA_METHOD);
		// A missing error code reads as 0, the same value as an explicit 0.
		int errorCode = intent.getIntExtra(PushManager.EXTRA_ERROR_CODE, 0);
		String requestId = intent.getStringExtra(PushManager.EXTRA_REQUEST_ID);
		// Both tag lists are read for every method, even where the callback ignores them; an
		// absent list stays null and is passed on as null.
		List<String> tags = intent.getStringArrayListExtra(PushManager.EXTRA_TAGS);
		List<String> failTags = intent.getStringArrayListExtra(PushManager.EXTRA_FAIL_TAGS);
		// A method name that matches none of the five branches below produces no callback.
		if (PushManager.METHOD_BIND.equals(method)) {
			onBind(context, errorCode, intent.getStringExtra(PushManager.EXTRA_APP_ID), intent.getStringExtra(PushManager.EXTRA_USER_ID),
					intent.getStringExtra(PushManager.EXTRA_CHANNEL_ID), requestId);
		} else if (PushManager.METHOD_UNBIND.equals(method)) {
			onUnbind(context, errorCode, requestId);
		} else if (PushManager.METHOD_SET_TAGS.equals(method)) {
			onSetTags(context, errorCode, tags, failTags, requestId);
		} else if (PushManager.METHOD_DEL_TAGS.equals(method)) {
			onDelTags(context, errorCode, tags, failTags, requestId);
		} else if (PushManager.METHOD_LIST_TAGS.equals(method)) {
			// Listing passes only the tag list; any failed-tag list in the intent is dropped.
			onListTags(context, errorCode, tags, requestId);
		}
	}

	/** 绑定结果 */
	public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId);

	/** 透传消息 */
	public abstract void onMessage(Context context, String message, String customContentString);

	/** 通知被点击 */
	public abstract void onNotificationClicked(Context context, String title, String description, String customContentString);

	public abstract void onSetTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId);

	public abstract void onDelTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId);

	public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

	public abstract void onUnbind(Context context, int errorCode, String requestId);
}
