package com.zendevo.myplay.ui;

import android.view.View;

public class JoinResultActivity extends BaseActivity { // TODO(skeleton)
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
