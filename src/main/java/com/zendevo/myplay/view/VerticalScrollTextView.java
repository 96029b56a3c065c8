/*
 * Scrolls the items of textList up through the view one at a time, going back to the first after
 * the last. Each onDraw draws the current item, advances step by 0.5dp and asks for the next
 * frame, either at once or after a 500ms pause near the middle. flagUp stops the immediate redraw
 * while that pause is pending.
 */
package com.zendevo.myplay.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.zendevo.myplay.util.DensityUtil;

import java.util.List;

public class VerticalScrollTextView extends TextView {

	private boolean flagUp;
	private boolean flag;

	/**
	 * 滚动显示的文字列表
	 */
	private List<String> textList;

	private Paint mPaint;
	private String text;
	private Context context;
	private float width;
	private float step = 0.0f; // 每次滚动消失的文字大小
	private int pos;

	public VerticalScrollTextView(Context context, List<String> textList) {
		super(context);
		this.textList = textList;
		mPaint = new Paint();
		this.context = context;
	}

	public List<String> getTextList() {
		return textList;
	}

	public void setTextList(List<String> textList) {
		this.textList = textList;
		Log.i("detail", "setTextList:" + textList);
		this.invalidate();
	}

	/**
	 * Records the width spec and the TextView's own text, while drawing uses getWidth() and
	 * textList instead.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		width = MeasureSpec.getSize(widthMeasureSpec);
		text = getText().toString(); // 得到文字内容
		if (TextUtils.isEmpty(text)) {
			return;
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (textList != null && textList.size() > 0) {
			Log.i("detail", "" + flagUp);
			mPaint.setStrokeWidth(0);
			mPaint.setTextSize(DensityUtil.dip2px(context, 16));
			mPaint.setColor(0XFF9686E3);
			// The baseline starts textSize below the bottom edge and rises by step, so each item
			// enters from below.
			canvas.drawText(
					textList.get((pos) % textList.size()),
					getWidth() / 2
							- mPaint.measureText(textList.get((pos)
									% textList.size())) / 2, getHeight()
							+ mPaint.getTextSize() - step, mPaint);
			step = step + DensityUtil.dip2px(context, 0.5f); // 每次滚动消失的文字大小

			// The pause fires only while step lies strictly between (height+textSize)/2 minus 12dp
			// and minus 11.5dp.
			if ((step > (getHeight() + mPaint.getTextSize()) / 2
					- DensityUtil.dip2px(context, 12))
					&& (step < (getHeight()
							+ mPaint.getTextSize())
							/ 2
							+ DensityUtil.dip2px(context, -11.5f))) {
				flagUp = true;
				Log.i("detail", "true:" + flagUp);
				// The Handler is created on the drawing thread, so the delayed redraw and the
				// reset of flagUp run there after 500ms.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						VerticalScrollTextView.this.invalidate();
						flagUp = false;
					}

				}, 500);

			} else {
				Log.i("detail", "false:" + this.flagUp);

				if (!flagUp) {
					this.invalidate();
				}
			}
			// Once the one item drawn has travelled the view height plus its textSize, it has left
			// the top: step resets and the next item is shown.
			if (step >= getHeight() + mPaint.getTextSize()) {
				step = 0; // 重置
				pos++;
			}
		}
	}

}
