package com.zendevo.myplay.ui;

import android.view.View;

public class RealnameActivity extends BaseActivity { // TODO(skeleton)
	public static final String EXTRA_FROM_EXCHANGE = "fromExchange";
	@Override
	public void initViews() {
	}

	@Override
	public void initData() {
	}

	@Override
	public void initListeners() {
	}

	@Override
	public void onClick(View v) {
	}
}
