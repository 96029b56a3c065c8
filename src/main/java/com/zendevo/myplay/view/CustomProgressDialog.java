/*
 * Keeps at most one loading dialog for the whole app in a static field. Every show first dismisses
 * the current dialog, and hide dismisses it and drops the reference. Screens therefore share one
 * instance, and whichever caller hides last ends it, even if another screen opened it.
 */
package com.zendevo.myplay.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zendevo.myplay.R;

/**
 * 全局唯一的加载进度框
 */
public class CustomProgressDialog extends Dialog {

	/**
	 * Holds the context the dialog was built with until hideProgressDialog clears it.
	 */
	private static CustomProgressDialog customProgressDialog;

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static void showProgressDialog(Context context) {
		showProgressDialog(context, context.getString(R.string.progress_content));
	}

	public static void showProgressDialog(Context context, String message) {
		showProgressDialog(context, message, false);
	}

	/**
	 * 显示进度框，已有的先关闭
	 *
	 * @param cancelable 是否可以按返回键取消
	 */
	public static void showProgressDialog(Context context, String message, boolean cancelable) {
		// Hiding first means two shows in a row leave one dialog, carrying the second message.
		hideProgressDialog();
		// A finishing activity cannot host a new window, so it returns here with the field already
		// null.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		customProgressDialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		customProgressDialog.setContentView(R.layout.view_progress_dialog);
		TextView messageView = (TextView) customProgressDialog.findViewById(R.id.tv_loadingmsg);
		messageView.setText(message);
		// An empty or null message hides the label entirely instead of leaving a blank line.
		messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
		customProgressDialog.setCancelable(cancelable);
		// A touch outside never cancels it; with cancelable true only the back key does.
		customProgressDialog.setCanceledOnTouchOutside(false);
		customProgressDialog.show();
	}

	public static void hideProgressDialog() {
		if (customProgressDialog != null && customProgressDialog.isShowing()) {
			customProgressDialog.dismiss();
		}
		// Cleared even when the dialog was not showing, so the getter below returns null
		// afterwards.
		customProgressDialog = null;
	}

	/**
	 * 正在显示的进度框，没有时为 null
	 */
	public static CustomProgressDialog getProCustomProgressDialog() {
		return customProgressDialog != null && customProgressDialog.isShowing() ? customProgressDialog : null;
	}
}
