/* Stand-in for the Baidu push service's BasicPushNotificationBuilder: the plain notification with icon, title and text. */
package com.baidu.android.pushservice.internal;

public class BasicPushNotificationBuilder extends PushNotificationBuilder {
}
