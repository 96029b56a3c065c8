/*
 * Draws a filled circle with a white label centred on it. Both are placed at the centre of a
 * square whose side is the width argument converted from dp.
 */
package com.zendevo.myplay.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.view.View;

import com.zendevo.myplay.util.DensityUtil;

public class Mycirlces extends View {

	private Paint paint;
	private String text;
	private int roundColor;
	private int radius;
	private Context context;
	private int width;

	public Mycirlces(Context context, String text, int roundColor, int radius,int width) {
		super(context);
		this.context = context;
		this.roundColor = roundColor;
		this.radius = radius;
		this.text = text;
		this.width = width;
		this.paint = new Paint();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int centerWidthHeight = DensityUtil.dip2px(context, this.width);
		paint.setColor(roundColor);
		paint.setStyle(Style.FILL_AND_STROKE);
		// The 6px stroke widens the disc 3px beyond radius, and radius is used as pixels with no
		// dp conversion.
		paint.setStrokeWidth(6);
		paint.setAntiAlias(true);
		// 画出圆
		canvas.drawCircle(centerWidthHeight / 2, centerWidthHeight / 2, radius,paint);

		paint.setStrokeWidth(0);
		paint.setColor(Color.WHITE);
		paint.setTextSize(DensityUtil.dip2px(context, 18));

		float tw = paint.measureText(text); // 测量字体宽度
		// The baseline sits half a text size below the centre, less 2dp. For example, width 60dp
		// at density 2 gives centre 60 and text size 36, so the baseline is at 74.
		canvas.drawText(text, centerWidthHeight / 2 - tw / 2, centerWidthHeight / 2 + paint.getTextSize() / 2 - DensityUtil.dip2px(context, 2), paint);

	}

}
