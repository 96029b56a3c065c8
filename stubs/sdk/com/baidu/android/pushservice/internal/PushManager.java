/*
 * Stand-in for the Baidu push service's PushManager (com.baidu.android.pushservice). The real service is a server
 * that commands devices; this plain stand-in keeps its state in memory and answers the app through broadcasts to the
 * app's own package, which FrontiaPushMessageReceiver turns into callbacks. The constants below are that contract.
 */
package com.baidu.android.pushservice.internal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.frontia.module.push.FrontiaPushUtilImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PushManager {
	/** Answer to a call: bind, unbind and the tag calls; EXTRA_METHOD tells which. */
	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	/** A pass-through message: EXTRA_MESSAGE, EXTRA_CUSTOM_CONTENT. */
	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	/** A click on a shown push notification: EXTRA_TITLE, EXTRA_DESCRIPTION, EXTRA_CUSTOM_CONTENT. */
	public static final String ACTION_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";

	public static final String EXTRA_METHOD = "method";
	public static final String METHOD_BIND = "bind";
	public static final String METHOD_UNBIND = "unbind";
	public static final String METHOD_SET_TAGS = "set_tags";
	public static final String METHOD_DEL_TAGS = "del_tags";
	public static final String METHOD_LIST_TAGS = "list_tags";
	/** int, 0 on success. */
	public static final String EXTRA_ERROR_CODE = "error_code";
	public static final String EXTRA_REQUEST_ID = "request_id";
	public static final String EXTRA_APP_ID = "app_id";
	public static final String EXTRA_USER_ID = "user_id";
	public static final String EXTRA_CHANNEL_ID = "channel_id";
	/** ArrayList<String>: the tags set or deleted, or all tags for list_tags. */
	public static final String EXTRA_TAGS = "tags";
	/** ArrayList<String>: the tags that could not be set or deleted. */
	public static final String EXTRA_FAIL_TAGS = "fail_tags";
	public static final String EXTRA_MESSAGE = "message";
	public static final String EXTRA_CUSTOM_CONTENT = "custom_content";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_DESCRIPTION = "description";

	/** No device is bound (no api key, work stopped, or an unknown user or channel). */
	public static final int ERROR_NOT_BOUND = 1;
	/** No timed message under that id. */
	public static final int ERROR_NO_MESSAGE = 2;

	static final String CHANNEL_ID = "push";
	static boolean debug;
	private static String userId, channelId;
	private static boolean enabled;
	private static final Set<String> tags = new LinkedHashSet<String>();
	private static final Map<Integer, PushNotificationBuilder> builders = new HashMap<Integer, PushNotificationBuilder>();
	private static int requests, notifications;

	/** Binds this device with the api key; the ids are fixed by the package and the key. */
	public static void startWork(Context context, int loginType, String apiKey) {
		Intent result = new Intent(ACTION_RECEIVE).putExtra(EXTRA_METHOD, METHOD_BIND)
				.putExtra(EXTRA_REQUEST_ID, String.valueOf(++requests));
		if (TextUtils.isEmpty(apiKey)) {
			send(context, result.putExtra(EXTRA_ERROR_CODE, ERROR_NOT_BOUND));
			return;
		}
		UUID id = UUID.nameUUIDFromBytes((context.getPackageName() + "/" + apiKey).getBytes());
		userId = String.valueOf(id.getMostSignificantBits() & Long.MAX_VALUE);
		channelId = String.valueOf(id.getLeastSignificantBits() & Long.MAX_VALUE);
		enabled = true;
		send(context, result.putExtra(EXTRA_ERROR_CODE, 0).putExtra(EXTRA_APP_ID, String.valueOf(apiKey.hashCode() & Integer.MAX_VALUE))
				.putExtra(EXTRA_USER_ID, userId).putExtra(EXTRA_CHANNEL_ID, channelId));
	}

	public static void stopWork(Context context) {
		Intent result = result(METHOD_UNBIND);
		enabled = false;
		send(context, result);
	}

	public static void resumeWork(Context context) {
		enabled = userId != null;
	}

	public static boolean isPushEnabled(Context context) {
		return enabled;
	}

	public static void setNotificationBuilder(Context context, int id, PushNotificationBuilder builder) {
		builders.put(id, builder);
	}

	public static void setTags(Context context, List<String> list) {
		ArrayList<String> all = new ArrayList<String>(list), none = new ArrayList<String>();
		if (enabled) {
			tags.addAll(list);
		}
		send(context, result(METHOD_SET_TAGS).putStringArrayListExtra(EXTRA_TAGS, enabled ? all : none)
				.putStringArrayListExtra(EXTRA_FAIL_TAGS, enabled ? none : all));
	}

	public static void delTags(Context context, List<String> list) {
		ArrayList<String> done = new ArrayList<String>(), failed = new ArrayList<String>();
		for (String tag : list) {
			(enabled && tags.remove(tag) ? done : failed).add(tag);
		}
		send(context, result(METHOD_DEL_TAGS).putStringArrayListExtra(EXTRA_TAGS, done).putStringArrayListExtra(EXTRA_FAIL_TAGS, failed));
	}

	public static void listTags(Context context) {
		send(context, result(METHOD_LIST_TAGS).putStringArrayListExtra(EXTRA_TAGS, enabled ? new ArrayList<String>(tags) : new ArrayList<String>()));
	}

	/** Whether a message for this user and channel (null: any) reaches a bound device. */
	public static boolean reaches(String user, String channel) {
		return (user == null || user.equals(userId)) && (channel == null || channel.equals(channelId));
	}

	/** Hands a message to this device: its text as a pass-through message, its notification into the status bar. */
	public static void deliver(Context context, FrontiaPushUtilImpl.MessageContentImpl content) {
		if (!enabled) {
			return;
		}
		FrontiaPushUtilImpl.NotificationContentImpl notification = content.getNotificationContent();
		String custom = notification == null ? null : notification.getCustomContent().toString();
		if (content.getMesssage() != null) {
			send(context, new Intent(ACTION_MESSAGE).putExtra(EXTRA_MESSAGE, content.getMesssage()).putExtra(EXTRA_CUSTOM_CONTENT, custom));
		}
		if (notification == null) {
			return;
		}
		FrontiaPushUtilImpl.AndroidContentImpl android = notification.getAndroidContent();
		PushNotificationBuilder builder = builders.get(android == null ? 0 : android.getBuilderId());
		Notification shown = (builder == null ? new BasicPushNotificationBuilder() : builder)
				.construct(context, notification.getTitle(), notification.getDescription());
		Intent click = new Intent(ACTION_NOTIFICATION_CLICK).setPackage(context.getPackageName())
				.putExtra(EXTRA_TITLE, notification.getTitle()).putExtra(EXTRA_DESCRIPTION, notification.getDescription())
				.putExtra(EXTRA_CUSTOM_CONTENT, custom);
		shown.contentIntent = PendingIntent.getBroadcast(context, ++notifications, click,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
		}
		manager.notify(notifications, shown);
	}

	private static Intent result(String method) {
		return new Intent(ACTION_RECEIVE).putExtra(EXTRA_METHOD, method).putExtra(EXTRA_REQUEST_ID, String.valueOf(++requests))
				.putExtra(EXTRA_ERROR_CODE, enabled ? 0 : ERROR_NOT_BOUND);
	}

	private static void send(Context context, Intent intent) {
		if (debug) {
			Log.d("PushService", intent.getAction() + " " + intent.getExtras());
		}
		context.sendBroadcast(intent.setPackage(context.getPackageName()));
	}
}
