package com.zendevo.myplay.util;

import android.graphics.Bitmap;

/**
 * 商品图片处理 (转为圆形，同 BitmapUtils.toCircular)
 */
public class BitmapUtil {

	public static Bitmap processBitmap(Bitmap bitmap) {
		return BitmapUtils.toCircular(bitmap);
	}

	public static Bitmap convertBitmap(Bitmap bitmap) { return processBitmap(bitmap); }

	public static Bitmap transform(Bitmap bitmap) { return processBitmap(bitmap); }
}
