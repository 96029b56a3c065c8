/* Stand-in for the Baidu push service's CustomPushNotificationBuilder: the notification drawn with the app's own layout. */
package com.baidu.android.pushservice.internal;

import android.app.Notification;
import android.content.Context;
import android.widget.RemoteViews;

public class CustomPushNotificationBuilder extends PushNotificationBuilder {
	private final int layoutId, iconId, titleId, textId;
	private int layoutDrawable;

	public CustomPushNotificationBuilder(int layoutId, int iconId, int titleId, int textId) {
		this.layoutId = layoutId;
		this.iconId = iconId;
		this.titleId = titleId;
		this.textId = textId;
	}

	public CustomPushNotificationBuilder(Context context, int layoutId, int iconId, int titleId, int textId) {
		this(layoutId, iconId, titleId, textId);
	}

	public void setLayoutDrawable(int layoutDrawable) {
		this.layoutDrawable = layoutDrawable;
	}

	@Override
	Notification construct(Context context, String messageTitle, String messageText) {
		Notification notification = super.construct(context, messageTitle, messageText);
		RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
		views.setImageViewResource(iconId, layoutDrawable);
		views.setTextViewText(titleId, messageTitle);
		views.setTextViewText(textId, messageText);
		notification.contentView = views;
		return notification;
	}
}
