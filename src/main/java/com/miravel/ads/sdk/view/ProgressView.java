/*
 * Builds a full-size relative layout holding a 200x200 green icon and a text label, both centred
 * vertically against the left edge. The icon sits 20 px in and the label 300 px in, so the label
 * starts 80 px right of the icon's right edge (20 + 200 = 220, and 300 - 220 = 80). Both child
 * fields are set only in this constructor.
 */
package com.miravel.ads.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 提示视图，显示一个图标和描述文字
 */
public class ProgressView extends RelativeLayout {
	//出现的图标
	private ImageView iconImage;
	//描述文字
	private TextView progressText;
	
	public ProgressView(Context context) {
		super(context);
		RelativeLayout.LayoutParams mainLayoutParams;
		mainLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		this.setLayoutParams(mainLayoutParams);
		
		RelativeLayout.LayoutParams iconLayoutParams;
		iconImage = new ImageView(context);
		iconLayoutParams = new RelativeLayout.LayoutParams(200, 200);
		iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		iconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		iconLayoutParams.leftMargin = 20;
		iconImage.setBackgroundColor(Color.GREEN);
		this.addView(iconImage, iconLayoutParams);
		
		RelativeLayout.LayoutParams progressLayoutParams;
		progressText = new TextView(context);
		progressLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progressLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		progressLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		// Margins in LayoutParams are raw pixels, so on different screen densities the gap to the
		// 200 px icon changes in physical size.
		progressLayoutParams.leftMargin = 300;
		progressText.setText("111111111111111111");
		this.addView(progressText, progressLayoutParams);
	}
}
