/* Stand-in for the Baidu push service's PushSettings: debug mode makes the stand-in log each broadcast it sends. */
package com.baidu.android.pushservice.internal;

import android.content.Context;

public class PushSettings {
	public static void enableDebugMode(Context context, boolean debug) {
		PushManager.debug = debug;
	}
}
