package com.zendevo.myplay.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.zendevo.myplay.R;

import java.util.List;

/**
 * First-run image guide: shows the given pictures one after another. A tap shows the next one; a tap on
 * the last one closes the dialog.
 */
public class ImageGuideDialog extends Dialog implements View.OnClickListener {
	private ImageView imageView;
	private List<Integer> images;
	private int index;

	public ImageGuideDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.main_guide);
		imageView = (ImageView) findViewById(R.id.image);
		imageView.setOnClickListener(this);
	}

	/**
	 * Needs at least one id; an empty list throws IndexOutOfBoundsException. Calling again
	 * restarts at the first image.
	 */
	public void setImages(List<Integer> drawableIds) {
		images = drawableIds;
		index = 0;
		imageView.setImageResource(images.get(index));
	}

	@Override
	public void onClick(View v) {
		// Pre-increment: with 3 images, the first two taps show the second and third, and the
		// third tap closes the dialog.
		if (++index < images.size()) {
			imageView.setImageResource(images.get(index));
		} else {
			dismiss();
		}
	}
}
