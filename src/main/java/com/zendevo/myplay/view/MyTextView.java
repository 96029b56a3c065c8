/*
 * Draws text one character at a time, wrapping it to a width worked out from the screen and XML
 * attributes and ending the last allowed line with "......" when more text remains. The
 * constructor sets up the paint, the line count and the usable width. onDraw reads them on every
 * draw and then sets the view height from the line count. The context must be an Activity, because
 * the constructor casts it to read the display width.
 */
package com.zendevo.myplay.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.TextView;

public class MyTextView extends TextView {

	private String text;
	private int textColor;
	private float textSize;
	private float paddingLeft;
	private float paddingRight;
	private float marginLeft;
	private float marginRight;
	private int lines;
	private Paint textPaint = new Paint();
	private float textShowWidth;
	private final String namespace = "http://www.sample-app.example/";

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 这里构造方法也很重要，不加这个很多属性不能再XML里面定义
		text = attrs.getAttributeValue(
				"http://schemas.android.com/apk/res/android", "text");

		textSize = attrs.getAttributeIntValue(namespace, "textSize",
				(int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_SP, 14, getResources()
								.getDisplayMetrics()));
		textColor = attrs.getAttributeIntValue(namespace, "textColor",
				0xFFFFFFFF);
		paddingLeft = attrs.getAttributeIntValue(namespace, "paddingLeft", 0);
		paddingRight = attrs.getAttributeIntValue(namespace, "paddingRight", 0);
		marginLeft = attrs.getAttributeIntValue(namespace, "marginLeft", 0);
		marginRight = attrs.getAttributeIntValue(namespace, "marginRight", 0);
		lines = attrs.getAttributeIntValue(namespace, "lines", 1);
		// 文字相关
		textPaint.setTextSize(getTextSize());
		Log.i("ccc", "color:" + textColor);
		textPaint.setColor(textColor);

		textPaint.setAntiAlias(true); // 抗锯齿

		WindowManager wm = ((Activity) context).getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		// For example, a 720px screen at density 2 with paddingLeft 10 and the other three at 0
		// leaves 700px.
		textShowWidth = width - getDpValue(paddingLeft) - getDpValue(paddingRight)
				- getDpValue(marginLeft) - getDpValue(marginRight);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		float x = 0;
		int line = 0;
		float baseLine = 2;// 基准线上下的间距

		baseLine = getDpValue(baseLine);
		text = getText().toString();
		if (text != null) {
			char[] ss = text.toCharArray();
			for (int i = 0; i < ss.length; i++) {
				float charLength = textPaint.measureText(ss, i, 1);
				if (ss[i] == '\n') {
					line++;
					x = 0;
				} else {
					// Wraps when less than two character widths of room remain on the line.
					if (textShowWidth - x < charLength * 2) {// 如果长度不够，换行
						line++;
						x = 0;
					}
					// Characters on lines at or past this.lines are not drawn, though the loop
					// still walks over them.
					if (line < this.lines) {
						if (line == this.lines - 1) {
							// On the last allowed line, characters are drawn while more than six
							// character widths remain; after that "......" fills the rest and the
							// loop ends.
							if(textShowWidth - x>6*charLength){
								canvas.drawText(ss, i, 1, x + paddingLeft, textSize
										* (line + 1) + (baseLine) * (line + 1), textPaint);
								x = x + charLength;
								continue;
							}
							canvas.drawText("......", x + paddingLeft,
									(line + 1)
											* (textSize + baseLine),
									textPaint);
							break;
						}
						canvas.drawText(ss, i, 1, x + paddingLeft, textSize
								* (line + 1) + (baseLine) * (line + 1), textPaint);
						x = x + charLength;
					}
				}
			}

			this.setHeight(lines * (int)(textSize + baseLine * 2));
		}
	}

	private float getDpValue(float paramValue) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				paramValue, getResources().getDisplayMetrics());

	}
}
