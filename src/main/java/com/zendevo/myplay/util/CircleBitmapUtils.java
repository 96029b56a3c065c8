/*
 * Crops a bitmap to a circle whose diameter is its shorter side. A wide image uses its
 * horizontally centred square, and a tall or square one uses its top square.
 */
package com.zendevo.myplay.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public class CircleBitmapUtils {
	public static Bitmap toCircle(Bitmap img) {
		float left;
		float top;
		int height;
		int width;

		int w = img.getWidth(), h = img.getHeight();

		float r;
		float left2, top2, right2, bottom2;

		if (w <= h) {
			// 宽小于等于高 就以宽为直径
			r = w / 2;
			left2 = 0;
			top2 = 0;
			right2 = w;
			bottom2 = w;
			width = w;
			height = w;

			left = 0;
			top = 0;
		} else {
			// 宽大于高 就以高为直径
			r = h / 2;
			// Centres the square horizontally: w=200 and h=100 give r=50 and a source rect from x
			// 50 to 150 over the full height, drawn into a 100x100 target.
			left2 = (w - h) / 2;
			top2 = 0;
			right2 = w - left2;
			bottom2 = h;
			width = h;
			height = h;

			left = 0;
			top = 0;
		}

		Bitmap circleBitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(circleBitmap);
		final int color = 0xFF424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect((int) left2, (int) top2, (int) right2,
				(int) bottom2);
		final Rect rectS = new Rect((int) left, (int) top, width,
				height);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawCircle(r, r, r, paint);
		// SRC_IN keeps bitmap pixels only where the circle was just painted, so the circle must be
		// drawn before this mode is set.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(img, rect, rectS, paint);
		return circleBitmap;
	}
}
