/*
 * Pairs a countdown value with the TextView that shows it; getMiao returns null until setMiao
 * boxes a long into the field.
 */
package com.zendevo.myplay.bean;

import android.widget.TextView;

public class CountdownBean {

	Long miao;
	TextView timeTv;

	public Long getMiao() {
		return miao;
	}

	public void setMiao(long miao) {
		this.miao = miao;
	}

	public TextView getTimeTv() {
		return timeTv;
	}

	public void setTimeTv(TextView timeTv) {
		this.timeTv = timeTv;
	}

}
