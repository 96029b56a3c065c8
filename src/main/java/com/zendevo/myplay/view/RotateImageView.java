/*
 * Draws its image rotated 358 degrees about the view centre, which is a 2-degree counter-clockwise
 * tilt; the canvas is rotated before super.onDraw so that the image is drawn into the tilted
 * canvas.
 */
package com.zendevo.myplay.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RotateImageView extends ImageView {

	public RotateImageView(Context context) {
		super(context);
		
	}
	public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.rotate(358f,this.getMeasuredWidth()/2,this.getMeasuredHeight()/2);
		super.onDraw(canvas);
	}
}
