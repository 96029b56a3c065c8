/*
 * Draws progress as an arc, or as a filled wedge in FILL style, starting at the top and sweeping
 * clockwise in proportion to progress/max, painted with a diagonal gradient from the colors array.
 * Attributes are read from the RoundProgressBar styleable in the constructor. setProgress clamps
 * the value and schedules a redraw. onDraw builds the arc bounds and gradient lazily and keeps
 * them until onSizeChanged or setColors clears them.
 */
package com.zendevo.myplay.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.zendevo.myplay.R;
import com.zendevo.myplay.util.DensityUtil;

public class RoundProgressBar extends View {
	private Paint paint;
	private int roundColor;
	private int roundProgressColor;
	private int textColor;
	private float textSize;
	private float roundWidth;
	private int max;
	private int style;
	public static final int STROKE = 0;
	public static final int FILL = 1;
	private float progress = 0.0f;

	private int centre;
	private int radius;
	private Context context;
	private LinearGradient lg;
	private int[] colors = new int[] { Color.WHITE,Color.RED };
	private RectF oval;
	
	public RoundProgressBar(Context context) {
		this(context, null);
		this.context = context;
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
	}

	/**
	 * Both shorter constructors chain here, so every instance reads its attributes and builds its
	 * paint at this point.
	 */
	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,R.styleable.RoundProgressBar);

		roundColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundColor, 0xff38f9ff);
		roundProgressColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundProgressColor, 0xff38f9ff); 
		textColor = mTypedArray.getColor(R.styleable.RoundProgressBar_textColor, 0xFF00FF00); 
		textSize = mTypedArray.getDimension(R.styleable.RoundProgressBar_textSize, 15); 
		roundWidth = mTypedArray.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
		max = mTypedArray.getInteger(R.styleable.RoundProgressBar_max, 360);
		style = mTypedArray.getInt(R.styleable.RoundProgressBar_style, STROKE);

		// The array is recycled after the last read and before initPaint, which uses roundWidth.
		mTypedArray.recycle();
		initPaint();
	}

	/**
	 * 初始化画笔
	 */
	private void initPaint() {
		paint = new Paint();
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setAntiAlias(true);
		paint.setColor(roundProgressColor);
		// Round caps give the arc rounded ends; the shader set in onDraw supplies the colours that
		// are actually drawn.
		paint.setStrokeCap(Cap.ROUND);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		centre = getWidth() / 2;
		// The arc bounds run from 10dp to centre+radius+10dp, about 10dp in from each edge for an
		// even width: width 200 at density 2 gives centre 100, radius 60 and bounds 20 to 180.
		radius = centre - DensityUtil.dip2px(context, 20); 
		// The oval and gradient are built once and again after a size change or setColors.
		if(oval== null)
		oval = new RectF(DensityUtil.dip2px(context, 10), DensityUtil.dip2px(context, 10), centre + radius+ DensityUtil.dip2px(context, 10), centre + radius+ DensityUtil.dip2px(context, 10));
		if(lg==null)
		lg = new LinearGradient(0, 0, getWidth(), getHeight(), colors, null, Shader.TileMode.REPEAT);
		paint.setShader(lg);
		switch (style) {
		case STROKE: {
			paint.setStyle(Paint.Style.STROKE);
			// Progress 0 draws nothing; otherwise the sweep is 360*progress/max degrees from 270
			// (the top), so 90 of 360 sweeps a quarter turn.
			if (progress != 0)
				canvas.drawArc(oval, 270, 360 * progress / max, false,paint);
			break;
		}
		case FILL: {
			// useCenter true closes the arc into a pie wedge.
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			if (progress != 0)
				canvas.drawArc(oval, 270, 360 * progress / max, true, paint);
			break;
		}
		}

	}

	public synchronized int getMax() {
		return max;
	}

	/**
	 * Negative values become 0; with max 0, setProgress clamps progress to 0, so no arc is drawn.
	 */
	public synchronized void setMax(int max) {
		if (max < 0) {
			max = 0;
		}
		this.max = max;
	}

	public synchronized float getProgress() {
		return progress;
	}

	/**
	 * Clamps into 0..max, so 400 with max 360 becomes 360, a full circle; postInvalidate lets this
	 * be called off the UI thread.
	 */
	public synchronized void setProgress(float progress) {
		if (progress < 0) {
			progress = 0;
		}
		if (progress > max) {
			progress = max;
		}
		if (progress <= max) {
			this.progress = progress;
			postInvalidate();
		}
	}

	public int getCricleColor() {
		return roundColor;
	}

	public void setCricleColor(int cricleColor) {
		this.roundColor = cricleColor;
	}

	public int getCricleProgressColor() {
		return roundProgressColor;
	}

	public void setCricleProgressColor(int cricleProgressColor) {
		this.roundProgressColor = cricleProgressColor;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public float getTextSize() {
		return textSize;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public float getRoundWidth() {
		return roundWidth;
	}

	public void setRoundWidth(float roundWidth) {
		this.roundWidth = roundWidth;
	}
	/**
	 * Dropping the cached gradient makes the next draw rebuild it from the new colours.
	 */
	public void setColors(int[] colors){
		this.colors = colors;
		lg = null;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		oval = null;
		lg = null;
	}

}
