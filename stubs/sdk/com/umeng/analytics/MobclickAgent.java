// Stand-in for the Umeng analytics SDK's MobclickAgent: the app reports events and pages to it;
// this stand-in sends nothing anywhere.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onEvent(Context context, String eventId) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }

    public static void updateOnlineConfig(Context context) {
    }
}
