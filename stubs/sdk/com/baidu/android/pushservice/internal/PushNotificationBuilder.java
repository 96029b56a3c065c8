/* Stand-in for the Baidu push service's PushNotificationBuilder: how the stand-in service shows a pushed notification. */
package com.baidu.android.pushservice.internal;

import android.app.Notification;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

public abstract class PushNotificationBuilder {
	private int statusbarIcon, flags, defaults;
	private Uri sound;
	private String title, text;
	private long[] vibrate;

	public void setStatusbarIcon(int statusbarIcon) {
		this.statusbarIcon = statusbarIcon;
	}

	public void setNotificationSound(Uri sound) {
		this.sound = sound;
	}

	public void setNotificationTitle(String title) {
		this.title = title;
	}

	public void setNotificationVibrate(long[] vibrate) {
		this.vibrate = vibrate;
	}

	public void setNotificationFlags(int flags) {
		this.flags = flags;
	}

	public void setNotificationText(String text) {
		this.text = text;
	}

	public void setNotificationDefaults(int defaults) {
		this.defaults = defaults;
	}

	/** The notification for a message; a title or text set on the builder wins over the message's. */
	Notification construct(Context context, String messageTitle, String messageText) {
		Notification.Builder builder = Build.VERSION.SDK_INT >= 26
				? new Notification.Builder(context, PushManager.CHANNEL_ID) : new Notification.Builder(context);
		Notification notification = builder.setSmallIcon(statusbarIcon != 0 ? statusbarIcon : context.getApplicationInfo().icon)
				.setContentTitle(title != null ? title : messageTitle).setContentText(text != null ? text : messageText)
				.setSound(sound).setVibrate(vibrate).setDefaults(defaults).build();
		notification.flags |= flags;
		return notification;
	}
}
