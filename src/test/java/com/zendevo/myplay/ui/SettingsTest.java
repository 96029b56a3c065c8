/*
 * Covers the settings screens. These include the version check, the about page and logout, the
 * reminder switches and the alarms the hall schedules from them, and feedback sending and listing.
 * They also include sharing from an exchange detail and the notice web page. Screens are either
 * started directly through open or reached by following the activity a click starts. Where a test
 * changes the server version or shared prefs, a finally block puts them back.
 */
package com.zendevo.myplay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.BaseShareContent;
import com.zendevo.myplay.AppDriver;
import com.zendevo.myplay.R;
import com.zendevo.myplay.util.UserPrefs;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.BackEnd;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Starts the given screen directly with an explicit intent on the test application.
	 */
	private static Activity open(Class<? extends Activity> screen) {
		return AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	@Test
	public void setupChecksTheVersionShowsAboutAndLogsOutToTheHall() throws Exception {
		BackEnd backEnd = AppDriver.backEnd();
		AppDriver.logIn("setupuser", "secret1");
		Activity setup = open(SetupActivity.class);
		// The switch pref and server version 1.7 are set only for the version check and restored
		// in the finally block.
		UserPrefs.putBoolean(setup, "switch", true);
		backEnd.setVersion("1.7");
		try {
			setup.findViewById(R.id.rl_version).performClick();
			TextView hint = (TextView) setup.findViewById(R.id.tv_version_hint);
			// The hint reports the newer version the server now offers.
			AppDriver.await(() -> "发现新版本1.7".contentEquals(hint.getText()));
		} finally {
			backEnd.setVersion("1.6");
			UserPrefs.putBoolean(setup, "switch", false);
		}
		Thread.sleep(600); // the screen ignores taps closer than 500 ms
		setup.findViewById(R.id.tv_about).performClick();
		Activity about = AppDriver.follow(setup);
		assertEquals("版本\t1.6", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

		Thread.sleep(600); // the screen ignores taps closer than 500 ms
		// Logging out starts the hall, finishes the setup screen and clears the saved token.
		setup.findViewById(R.id.btn_exit).performClick();
		Activity hall = AppDriver.follow(setup);
		assertTrue(hall instanceof HallSecKillInitActivity);
		assertTrue(setup.isFinishing());
		assertEquals("", UserPrefs.getString(hall, "wxtoken", ""));
		// A new setup screen, with no one logged in, hides the exit button.
		assertEquals(android.view.View.GONE, open(SetupActivity.class).findViewById(R.id.btn_exit).getVisibility());
	}

	@Test
	public void alarmSettingsSwitchTheRemindersOnAndOff() {
		AppDriver.backEnd();
		Activity setup = open(SetupActivity.class);
		for (String key : new String[]{"killalarm", "clickalarm", "shakealarm"}) {
			UserPrefs.putString(setup, key, ""); // reminders off, as after installing
		}
		setup.findViewById(R.id.tv_alarm_set).performClick();
		Activity alarms = AppDriver.follow(setup);
		// Checking the kill reminder and then close-all stores alarm_close as true.
		alarms.findViewById(R.id.btn_kill).performClick();
		alarms.findViewById(R.id.cb_close_all).performClick();
		assertTrue(UserPrefs.getBoolean(alarms, "alarm_close", false));

		// the hall arms the reminders that are on for the coming round
		AlarmManager alarmManager = (AlarmManager) AppDriver.launch().getSystemService(Context.ALARM_SERVICE);
		// Waits until exactly one scheduled alarm carries the kill reminder type.
		AppDriver.await(() -> killAlarms(alarmManager) == 1);
		Activity again = open(AlarmSettingActivity.class);
		// A new alarm screen reads the stored choices back: kill and close-all checked, click not.
		assertTrue(((CheckBox) again.findViewById(R.id.btn_kill)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.btn_click)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.cb_close_all)).isChecked());
		// Unchecking both cancels the kill alarm, empties killalarm and sets alarm_close false.
		again.findViewById(R.id.btn_kill).performClick();
		again.findViewById(R.id.cb_close_all).performClick();
		assertEquals(0, killAlarms(alarmManager));
		assertEquals("", UserPrefs.getString(again, "killalarm", ""));
		assertFalse(UserPrefs.getBoolean(again, "alarm_close", true));
	}

	private static long killAlarms(AlarmManager alarmManager) {
		// Counts scheduled alarms whose pending intent carries wapertype killalarm; alarms for
		// other reminders are not counted.
		return shadowOf(alarmManager).getScheduledAlarms().stream()
				.filter(a -> "killalarm".equals(shadowOf(a.operation).getSavedIntent().getStringExtra("wapertype"))).count();
	}

	@Test
	public void feedbackIsSentThenListedAndAnEmptyOneIsRefused() throws Exception {
		AppDriver.backEnd();
		Activity setup = open(SetupActivity.class);
		setup.findViewById(R.id.tv_feedback).performClick();
		Activity feedback = AppDriver.follow(setup);
		ShadowToast.reset();
		feedback.findViewById(R.id.btn_commit).performClick();
		AppDriver.idle();
		// An empty feedback is stopped by the screen itself, so no dialog appears.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		Thread.sleep(600); // the screen ignores taps closer than 500 ms
		((TextView) feedback.findViewById(R.id.et_feedback)).setText("签到按钮点不动");
		feedback.findViewById(R.id.btn_commit).performClick();
		// Sending shows a dialog. Its positive button is pressed before the list is awaited.
		AppDriver.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ListView list = (ListView) feedback.findViewById(R.id.lv_feedback);
		// Waits for at least one data row beyond headers and footers.
		AppDriver.await(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		List<String> texts = AppDriver.texts(feedback);
		// The row text ends with the sent text. The message holds every text on screen, so a
		// failure shows what was there.
		assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.endsWith("签到按钮点不动")));
		// The sent feedback is listed with the waiting status text.
		assertTrue(texts.contains("，[等待反馈]"));
		assertNull(ShadowToast.getTextOfLatestToast()); // the back end's refusal of an empty one would show
	}

	@Test
	public void shareReachesTheShareServiceWithThePageUrl() {
		BackEnd backEnd = AppDriver.backEnd();
		AppDriver.logIn("shareuser", "secret1");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExchangeDetailActivity.class);
		intent.putExtra("exchange.detail.id", "1");
		Activity detail = AppDriver.start(intent);
		// Counting from the size before the tap isolates the entries this tap adds.
		int before = UMSocialService.getShared().size();
		detail.findViewById(R.id.btnShare).performClick();
		List<BaseShareContent> shared = UMSocialService.getShared();
		// One tap adds four share contents. The first carries the share page URL with the user's
		// id appended.
		assertEquals(before + 4, shared.size());
		assertEquals("http://wl.m.example/client/share/weixin.php?" + backEnd.userId("own", "shareuser"), shared.get(before).getTargetUrl());
	}

	@Test
	public void noticePageLoadsItsUrl() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewNoticeActivity.class);
		intent.putExtra("url", "http://m.example/client/news.html");
		Activity notice = AppDriver.start(intent);
		// The notice screen loads exactly the URL passed in its url extra.
		assertEquals("http://m.example/client/news.html", shadowOf((WebView) notice.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
