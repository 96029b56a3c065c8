package com.zendevo.myplay.ui;

/**
 * Base of the screens that show ads (banner, interstitial) and run the game reminders: it adds the ad SDKs and
 * the alarm and service plumbing on top of BaseActivity.
 */
public abstract class BaseAdActivity extends BaseActivity {
	protected boolean adShown;

	public void showChaPingDialog() { // TODO(ads)
	}

	public void dismissChaPingDialog() { // TODO(ads)
	}

	protected void initMiravelBanner() { // TODO(ads)
	}

	protected void initQqBanner() { // TODO(ads)
	}

	/** 登录信息过期: 重新登录取得新token, 返回后页面重新加载 */
	protected void refreshWxToken(boolean splash) {
		goToLogin(splash);
	}

	protected void scheduleAlarmFromConfig(String alarmKey) { // TODO(games)
	}

	protected void stopAlarmService(String alarmKey) { // TODO(games)
	}

	protected void cancelAlarmReceiver(String alarmKey) { // TODO(games)
	}

	protected void startNormalMode() { // TODO(tasks)
	}

	protected void startGiftMode() { // TODO(tasks)
	}
}
