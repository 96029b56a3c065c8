/*
 * Draws a fixed label inside a ring of dots. A run of periods is laid along a 16dp circle centred
 * at (20dp, 20dp), then the label is written at (10dp, 25dp) in 16dp sans-serif. Label and colour
 * come only from the constructor, so showing a different value needs a new view.
 */
package com.zendevo.myplay.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;

import com.zendevo.myplay.util.DensityUtil;

/**
 * 显示我的位彩积分图文字
 */
public class MyView extends View {

	private Paint paint;
	private Context context;
	private String value;
	private int colorValue;
	private float textSize;

	public MyView(Context context, String str,int colorValue,float textSize) {
		super(context);
		this.context = context;
		this.value = str;
		this.colorValue = colorValue;
		this.textSize = textSize;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A new Paint is built on each draw, so no paint settings carry over between frames.
		paint = new Paint();
		paint.setTextSize(DensityUtil.dip2px(context, 10));
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		Path path = new Path();
		path.addCircle(DensityUtil.dip2px(context, 20), DensityUtil.dip2px(context, 20),DensityUtil.dip2px(context, 16), Path.Direction.CCW);
		// This replaces the white set above, so both the ring and the label are drawn in
		// colorValue.
		paint.setColor(colorValue);
		canvas.drawTextOnPath("......................................", path, 0, 0,paint);
		
		paint.setStrokeWidth(0);
		paint.setColor(colorValue);
		paint.setTextSize(DensityUtil.dip2px(context, 16));
		paint.setTypeface(Typeface.SANS_SERIF); 
		// The label is measured and drawn only when value is non-empty; the ring is drawn in every case.
		if(!TextUtils.isEmpty(value)) {
			paint.measureText(value);
			canvas.drawText(value, DensityUtil.dip2px(context, 10), DensityUtil.dip2px(context, 25), paint);
		}
	}

}
