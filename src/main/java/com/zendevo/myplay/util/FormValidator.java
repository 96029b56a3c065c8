/*
 * Checks one form field's text against a length or numeric rule and records any message under the
 * field's key in the shared AppConfig.errorMessages map. When a message is recorded, it shows the
 * message and sets AppGlobals.inputInvalid; it never clears that flag.
 */
package com.zendevo.myplay.util;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zendevo.myplay.AppConfig;
import com.zendevo.myplay.AppGlobals;

import java.io.UnsupportedEncodingException;

public class FormValidator {

	public static void applyLimit(EditText editText, TextView showTxt,
			View showView, String string, String key, int minValue,
			int maxValue, String empty, int type) {

		// Removing the key first lets a field that now passes drop its earlier message.
		AppConfig.errorMessages.remove(key);

		if (!TextUtils.isEmpty(string)) {

			int length = string.length();
			// 多字节字符额外计入长度
			int gbBytes = 0;
			try {
				// Counts a multi-byte character about twice: "ab" plus one CJK character is 3
				// chars and 5 UTF-8 bytes, so gbBytes is (5-3)/2 = 1 and totalLength is 4.
				gbBytes = (string.getBytes("utf-8").length - length) / 2;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			int totalLength = length + gbBytes;
			switch (type) {
			case 0:// 范围限制
				if (totalLength < minValue || totalLength > maxValue) {
					if (minValue != maxValue) {
						AppConfig.errorMessages.put(key, minValue + "~" + maxValue + "");
					} else {
						AppConfig.errorMessages.put(key, "" + maxValue + "");
					}
				}
				break;
			case 1:// 两个长度的限制
				if (totalLength != minValue && totalLength != maxValue) {
					AppConfig.errorMessages.put(key, "" + minValue + "" + maxValue + "");
				}
				break;
			case 2:// 最小值限制
				// Integer.parseInt throws NumberFormatException on non-numeric text, and this
				// method does not catch it.
				if (Integer.parseInt(string) < minValue) {
					AppConfig.errorMessages.put(key, "" + minValue + "");
				}
				break;
			case 3:// 最小值限制
				int value = Integer.parseInt(string);
				if (value < minValue) {
					AppConfig.errorMessages.put(key, "" + minValue + "");
				}
				break;

			}
		} else {
			AppConfig.errorMessages.put(key, empty);
		}

		showMessage(showTxt, showView, key);
	}

	private static void showMessage(TextView showTxt, View showView, String key) {
		if (AppConfig.errorMessages.get(key) != null) {
			showView.setVisibility(View.VISIBLE);
			showTxt.setText(AppConfig.errorMessages.get(key));
			AppGlobals.inputInvalid = true;
		}
	}

}
