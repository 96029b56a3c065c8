package com.zendevo.myplay.ui;

/**
 * Base of the screens that show ads (banner, interstitial) and run the game reminders: it adds the ad SDKs and
 * the alarm and service plumbing on top of BaseActivity.
 */
public abstract class BaseAdActivity extends BaseActivity {
}
