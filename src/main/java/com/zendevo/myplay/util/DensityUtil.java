package com.zendevo.myplay.util;

import android.content.Context;

/**
 * dp 与 px 转换
 */
public class DensityUtil {

	/**
	 * dp 转 px (四舍五入)
	 */
	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 rounds positive values to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
		// 0.5 = 5.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
