/*
 * An image view for an image creative. showAD stores the ad data and bitmap, a touch-down records
 * the tap position, and a click starts a new ClickTask with that data and position. dismissBitmap
 * clears the view and recycles the bitmap it last showed.
 */
package com.miravel.ads.sdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.miravel.ads.sdk.adcore.MiravelAdEventListener;
import com.miravel.ads.sdk.adcore.MiravelAdView;
import com.miravel.ads.sdk.task.ClickTask;
import com.miravel.ads.sdk.vo.CommonAdVO;

/**
 * 图片广告视图, 点击交给ClickTask
 */
public class AdImageView extends ImageView {
	private CommonAdVO vo = null;
	private Bitmap bmp = null;
	// 最近一次按下的坐标, 点击时随落地页地址上报
	private String[] tapPoint = { "0", "0" };

	public AdImageView(final Context context, final MiravelAdEventListener listener, final MiravelAdView adView,
			final String hash) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click builds a fresh ClickTask with the latest vo and tap point.
				new ClickTask(vo, listener, adView, context, hash).onClick(tapPoint);
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Coordinates are relative to this view and truncated to whole pixels, e.g. 12.7
			// becomes "12".
			tapPoint = new String[] { String.valueOf((int) event.getX()), String.valueOf((int) event.getY()) };
		}
		// The event still reaches super, so the click listener fires after the down is recorded.
		return super.onTouchEvent(event);
	}

	// 显示广告图片
	public void showAD(CommonAdVO adVo) {
		this.vo = adVo;
		this.bmp = adVo.bmp;
		setImageBitmap(bmp);
	}

	// 移除并回收图片
	public void dismissBitmap() {
		setImageBitmap(null);
		// The image is cleared first so the view no longer draws the bitmap; the isRecycled check
		// avoids recycling twice.
		if (bmp != null && !bmp.isRecycled()) {
			bmp.recycle();
		}
		bmp = null;
	}
}
