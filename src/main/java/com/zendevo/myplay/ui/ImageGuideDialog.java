package com.zendevo.myplay.ui;

import android.app.Dialog;
import android.content.Context;

public class ImageGuideDialog extends Dialog { // TODO(skeleton)
	public ImageGuideDialog(Context context, int theme) {
		super(context, theme);
	}

	public void setImages(java.util.List<Integer> drawableIds) {
	}
}
