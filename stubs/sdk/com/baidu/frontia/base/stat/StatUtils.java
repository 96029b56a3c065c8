/* Stand-in for Frontia's usage statistics: nothing is recorded or sent. */
package com.baidu.frontia.base.stat;

import android.content.Context;

public class StatUtils {
	public static void insertBehavior(Context context, String action, int type, String first, String second, long time) {
	}
}
