/*
 * Sends the launcher's INSTALL_SHORTCUT broadcast for a home-screen shortcut that starts this
 * app's launch activity, then records under "app_short_cut" that one was made.
 */
package com.zendevo.myplay.util;

import android.content.Context;
import android.content.Intent;

/**
 * 桌面快捷方式
 */
public class ShortcutUtil {

	/**
	 * 在桌面创建启动本应用的快捷方式，并记下已创建 (app_short_cut)
	 */
	public static void createShortcut(Context context, int iconRes, int nameRes) {
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(nameRes));
		// Asks the launcher not to add a second copy when one with this name already exists.
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, iconRes));
		context.sendBroadcast(shortcut);
		// The flag is written right after sending, whether or not any launcher acted on the
		// broadcast.
		UserPrefs.putString(context, "app_short_cut", "Y");
	}
}
