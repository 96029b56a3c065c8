/*
 * Draws a text label centred over a ProgressBar. The setters are synchronized and call
 * postInvalidate, so they can be used from any thread. onDraw picks a text size from the screen
 * width unless setTextSize was called, then centres the label's measured bounds in the view. The
 * context must be an Activity, because onDraw casts it to read the display metrics.
 */
package com.zendevo.myplay.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ProgressBar;

import com.zendevo.myplay.util.LogUtil;

public class TextProgressBar extends ProgressBar {

	private String text = "";
	private int textColor = 0xFFFFFFFF;
	private float textSize = 18;
	private boolean textSizeSet;
	private Paint textPaint = new Paint();
	private Context ctx;

	public TextProgressBar(Context context) {
		super(context);
		ctx = context;
	}

	public TextProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
	}

	public TextProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ctx = context;
	}

	public String getText() {
		return text;
	}

	/**
	 * onDraw calls text.length(), so the text must not be null.
	 */
	public synchronized void setText(String text) {
		this.text = text;
		postInvalidate();
	}

	public int getTextColor() {
		return textColor;
	}

	public synchronized void setTextColor(int textColor) {
		this.textColor = textColor;
		postInvalidate();
	}

	public float getTextSize() {
		return textSize;
	}

	public synchronized void setTextSize(float textSize) {
		this.textSize = textSize;
		textSizeSet = true;
		postInvalidate();
	}
	
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) ctx).getWindow().getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		LogUtil.log("ccc", "" + metrics.widthPixels, "");
		// 按屏幕宽度选择字体大小
		if (textSizeSet) {
			// the size given to setTextSize stays
		} else if (metrics.widthPixels < 480) {
			// These sizes are pixel values passed straight to the paint; a screen 600px wide gets
			// 18.
			textSize = 16;
		} else if (metrics.widthPixels < 720) {
			textSize = 18;
		} else if (metrics.widthPixels < 1080) {
			textSize = 24;
		} else {
			textSize = 30;
		}
		textPaint.setAntiAlias(true);
		textPaint.setColor(textColor);
		textPaint.setTextSize(textSize);
		Rect rect = new Rect();
		textPaint.getTextBounds(text, 0, text.length(), rect);
		// Subtracting the centre of the bounds puts the text's centre at the view's centre: width
		// 300, height 40 and bounds 1..61 by -17..5 give x 119 and y 26.
		int xCoord = this.getWidth() / 2 - rect.centerX();
		int yCoord = this.getHeight() / 2 - rect.centerY();

		canvas.drawText(text, xCoord, yCoord, textPaint);
	}
}
