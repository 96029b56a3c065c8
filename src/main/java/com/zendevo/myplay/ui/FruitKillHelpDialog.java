/*
 * Dialog that shows the fruit game's rules and closes when its cancel button is clicked; onClick
 * dismisses for any view, and only that button is wired to it.
 */
package com.zendevo.myplay.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.zendevo.myplay.R;

/**
 * The fruit machine's rules; the cancel button closes it.
 */
public class FruitKillHelpDialog extends Dialog implements View.OnClickListener {
	public FruitKillHelpDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.view_fruitkillhelp);
		findViewById(R.id.btnCancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
