/* Stand-in for Frontia's push message model: the message, notification and trigger that the stand-in service delivers. */
package com.baidu.frontia.module.push;

import org.json.JSONException;
import org.json.JSONObject;

public class FrontiaPushUtilImpl {

	static JSONObject put(JSONObject json, String key, Object value) {
		try {
			return json.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static class MessageContentImpl {
		private static int count;
		private final String messageKeys = "msg" + (++count);
		private final int deployStatus;
		private String message;
		private NotificationContentImpl notification;

		/** A pass-through message; deployStatus 1 is development, 2 production. */
		public MessageContentImpl(String message, int deployStatus) {
			this.message = message;
			this.deployStatus = deployStatus;
		}

		public static MessageContentImpl createStringMessage(String title, String description) {
			return new MessageContentImpl(put(put(new JSONObject(), "title", title), "description", description).toString(), 2);
		}

		public static MessageContentImpl createNotificationMessage(String title, String description, String customContentString) {
			MessageContentImpl content = new MessageContentImpl(null, 2);
			content.notification = new NotificationContentImpl(title, description);
			try {
				content.notification.customContent = customContentString == null ? new JSONObject() : new JSONObject(customContentString);
			} catch (JSONException e) {
				throw new IllegalArgumentException(e);
			}
			return content;
		}

		public int getDeployStatus() {
			return deployStatus;
		}

		/** The key the service knows this message by. */
		public String getMessageKeys() {
			return messageKeys;
		}

		public String getMesssage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public void setNotification(NotificationContentImpl notification) {
			this.notification = notification;
		}

		public NotificationContentImpl getNotificationContent() {
			return notification;
		}
	}

	public static class NotificationContentImpl {
		private final String title, description;
		private JSONObject customContent = new JSONObject();
		private AndroidContentImpl androidContent;
		private IOSContentImpl iosContent;

		public NotificationContentImpl(String title, String description) {
			this.title = title;
			this.description = description;
		}

		public void addAndroidContent(AndroidContentImpl androidContent) {
			this.androidContent = androidContent;
		}

		public void addIOSContent(IOSContentImpl iosContent) {
			this.iosContent = iosContent;
		}

		public void addCustomContent(String key, String value) {
			put(customContent, key, value);
		}

		public String getTitle() {
			return title;
		}

		public String getDescription() {
			return description;
		}

		public JSONObject getCustomContent() {
			return customContent;
		}

		public AndroidContentImpl getAndroidContent() {
			return androidContent;
		}

		public IOSContentImpl getIOSContent() {
			return iosContent;
		}
	}

	/** The Android part of a notification; the builder id picks the builder set with PushManager.setNotificationBuilder. */
	public static class AndroidContentImpl {
		private int builderId;
		private DefaultNotificationStyleImpl notificationStyle;
		private String pkgContent, url;

		public void setBuilderId(int builderId) {
			this.builderId = builderId;
		}

		public int getBuilderId() {
			return builderId;
		}

		public void setNotificationStyle(DefaultNotificationStyleImpl notificationStyle) {
			this.notificationStyle = notificationStyle;
		}

		public DefaultNotificationStyleImpl getNotificationStyle() {
			return notificationStyle;
		}

		public void setPKGContent(String pkgContent) {
			this.pkgContent = pkgContent;
		}

		public String getPKGContent() {
			return pkgContent;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}
	}

	public static class DefaultNotificationStyleImpl {
		private boolean alert, vibration, dismissible;

		public void enableAlert() {
			alert = true;
		}

		public void disableAlert() {
			alert = false;
		}

		public boolean isAlertEnabled() {
			return alert;
		}

		public void enableVibration() {
			vibration = true;
		}

		public void disableVibration() {
			vibration = false;
		}

		public boolean isVibrationEnabled() {
			return vibration;
		}

		public void enableDismissible() {
			dismissible = true;
		}

		public void disableDismissible() {
			dismissible = false;
		}

		public boolean isDismissible() {
			return dismissible;
		}
	}

	public static class IOSContentImpl {
		private String alertMsg, soundFile;
		private int badge;

		public void setAlertMsg(String alertMsg) {
			this.alertMsg = alertMsg;
		}

		public String getAlertMsg() {
			return alertMsg;
		}

		public void setBadge(int badge) {
			this.badge = badge;
		}

		public int getBadge() {
			return badge;
		}

		public void setSoundFile(String soundFile) {
			this.soundFile = soundFile;
		}

		public String getSoundFile() {
			return soundFile;
		}
	}

	/** When a timed message is due: a time or a crontab. */
	public static class TriggerImpl {
		private String time, crontab;

		public void setTime(String time) {
			this.time = time;
		}

		public String getTime() {
			return time;
		}

		public void setCrontab(String crontab) {
			this.crontab = crontab;
		}

		public String getCrontab() {
			return crontab;
		}
	}
}
