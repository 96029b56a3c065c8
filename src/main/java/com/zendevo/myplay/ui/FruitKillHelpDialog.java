package com.zendevo.myplay.ui;

import android.app.Dialog;
import android.content.Context;

public class FruitKillHelpDialog extends Dialog { // TODO(skeleton)
	public FruitKillHelpDialog(Context context, int theme) {
		super(context, theme);
	}
}
