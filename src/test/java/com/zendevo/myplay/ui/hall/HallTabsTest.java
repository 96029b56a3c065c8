/*
 * Checks the hall's earn, entertainment, mall and me tabs against the stub back end, tab requests
 * that fail, and the game reminder. Each test launches the hall, taps a tab, waits for server data
 * to reach the views and follows the activity a click starts. The helpers read a view's text,
 * collect the goods scores shown, and check whether a Volley request is still pending in the app's
 * shared request queue. The reminder test schedules an alarm from the game screen, ends that
 * screen by hand, and fires the alarm the hall arms again to check the posted notification.
 */
package com.zendevo.myplay.ui.hall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.zendevo.myplay.AppDriver;
import com.zendevo.myplay.PokerApplication;
import com.zendevo.myplay.R;
import com.zendevo.myplay.bean.ShoppingModel;
import com.zendevo.myplay.ui.FirstKillActivity;
import com.zendevo.myplay.ui.FruitKillActivity;
import com.zendevo.myplay.ui.PaPaKillActivity;
import com.zendevo.myplay.ui.ShoppingDetailActivity;
import com.zendevo.myplay.util.UserPrefs;
import com.zendevo.myplay.view.CustomProgressDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import stub.server.BackEnd;

/** The hall's four tabs as a user sees them, failing tab requests, and the game reminder. */
@RunWith(RobolectricTestRunner.class)
public class HallTabsTest {
	@After
	public void hideProgress() {
		// Hides any progress dialog a test leaves up, so it does not carry into the next test.
		CustomProgressDialog.hideProgressDialog();
	}

	@Test
	public void earnTabCountsDownTheThreeRoundsRotatesNoticesAndOpensAGame() {
		AppDriver.backEnd();
		Activity hall = AppDriver.launch();
		// Every check below waits for the kill tile to become clickable first.
		AppDriver.await(() -> hall.findViewById(R.id.ll_kill).isClickable());
		assertEquals("赚积分", text(hall, R.id.tv_head_value));
		// Widths above zero show the header title and invite button were laid out, not just
		// present.
		assertTrue(hall.findViewById(R.id.tv_head_value).getWidth() > 0 && hall.findViewById(R.id.btn_invite).getWidth() > 0);
		assertEquals("秒杀", text(hall, R.id.kill_one));
		assertEquals("点杀", text(hall, R.id.click_one));
		assertEquals("摇杀", text(hall, R.id.shake_one));
		String shown = text(hall, R.id.shake_three);
		// A shake countdown like 04:59 is expected: a single-digit minute and not yet at zero.
		assertTrue(shown, shown.matches("0\\d:\\d\\d") && !"00:00".equals(shown));
		AppDriver.await(() -> !shown.equals(text(hall, R.id.shake_three)));
		// Zero-padded mm:ss strings compare like the times they show, so a smaller string means
		// the countdown went down, e.g. 04:58 before 04:59.
		assertTrue(text(hall, R.id.shake_three).compareTo(shown) < 0);

		List<String> notices = new ArrayList<String>();
		// Three 3-second advances of the looper clock sample the rotating notice; both expected
		// notices must show up among the three samples.
		for (int i = 0; i < 3; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			notices.add(text(hall, R.id.tv_tipss));
		}
		assertTrue(notices.toString(), notices.contains("每10分钟一期, 全天开放") && notices.contains("新版上线: 摇杀玩法全面升级"));

		hall.findViewById(R.id.ll_kill).performClick();
		assertTrue(AppDriver.follow(hall) instanceof FirstKillActivity);
	}

	@Test
	public void entertainmentTabShowsTheServersMachinesAndOpensThem() {
		AppDriver.backEnd();
		Activity hall = AppDriver.launch();
		hall.findViewById(R.id.rb_entertainment).performClick();
		ListView list = (ListView) hall.findViewById(R.id.lv_entertainment);
		// The machine names come from the server, so the wait is on a known name.
		AppDriver.await(() -> AppDriver.texts(hall).contains("新·疯狂水果"));
		assertEquals("大厅", text(hall, R.id.tv_head_value));
		assertTrue(AppDriver.texts(hall).contains("热门·啪啪杀"));

		// Positions 1 and 2 must start PaPaKillActivity and FruitKillActivity, in that order.
		list.performItemClick(null, 1, 0);
		assertEquals(PaPaKillActivity.class.getName(), shadowOf(hall).getNextStartedActivity().getComponent().getClassName());
		list.performItemClick(null, 2, 0);
		assertEquals(FruitKillActivity.class.getName(), shadowOf(hall).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void entertainmentTabWithTheBackEndStoppedShowsTheToastAndStaysOpen() {
		AppDriver.backEnd();
		Activity hall = AppDriver.launch();
		// The back end stops after launch, so only the entertainment tab's own request fails.
		AppDriver.backEnd().stop();
		int toasts = ShadowToast.shownToastCount();
		hall.findViewById(R.id.rb_entertainment).performClick();
		AppDriver.await(() -> ShadowToast.shownToastCount() > toasts);
		// After the failure toast the hall keeps running and still shows its 水果机 entry.
		assertTrue(!hall.isFinishing() && AppDriver.texts(hall).contains("水果机"));
	}

	@Test
	public void mallTabListsTheServersGoodsSortsThemByScoreAndOpensOne() {
		AppDriver.backEnd();
		Activity hall = AppDriver.launch();
		hall.findViewById(R.id.rb_shop).performClick();
		ListView list = (ListView) hall.findViewById(R.id.xlvScore);
		// The count includes any header views of the wrapping adapter, so more than 4 items must
		// load before sorting.
		AppDriver.await(() -> list.getAdapter().getCount() > 4);
		assertEquals("积分商城", text(hall, R.id.tv_head_value));

		// The first tap on the score header sorts ascending and the second descending, read from
		// the visible rows.
		hall.findViewById(R.id.rlScoreOrder).performClick();
		List<Integer> ascending = scores(list);
		assertTrue(ascending.toString(), ascending.size() >= 2 && ascending.get(0) < ascending.get(ascending.size() - 1));
		hall.findViewById(R.id.rlScoreOrder).performClick();
		List<Integer> descending = scores(list);
		assertTrue(descending.toString(), descending.get(0) > descending.get(descending.size() - 1));

		// a row recycled for the second goods before the first one's picture arrives shows only its own picture
		ListAdapter goods = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// The wrapped adapter gives the goods themselves, so position 0 is the first goods and not
		// a header.
		String first = ((ShoppingModel) goods.getItem(0)).getImageUrl();
		String second = ((ShoppingModel) goods.getItem(1)).getImageUrl();
		// Waits for both pictures to stop loading before binding rows, then again after, with the
		// listener watching each request that finishes in between.
		AppDriver.await(() -> !loading(first, second));
		// Binds position 0 into a new row, then rebinds the same row for position 1, as a
		// recycling list does.
		View row = goods.getView(0, null, list);
		goods.getView(1, row, list);
		ImageView icon = (ImageView) row.findViewById(R.id.iv_icon);
		// One-element arrays let the listener lambda update the drawable it last saw and the
		// failure flag.
		Drawable[] shown = {icon.getDrawable()};
		boolean[] wrong = {false};
		RequestQueue.RequestFinishedListener<Object> finished = request -> {
			// A change of the row's picture counts as wrong when the finished request is not the
			// second goods' picture, e.g. the first one's url arriving late.
			wrong[0] |= icon.getDrawable() != shown[0] && !second.equals(request.getUrl());
			shown[0] = icon.getDrawable();
		};
		PokerApplication.getInstance().getRequestQueue().addRequestFinishedListener(finished);
		AppDriver.await(() -> !loading(first, second));
		// The listener is removed so it does not stay on the app's shared queue after this test.
		PokerApplication.getInstance().getRequestQueue().removeRequestFinishedListener(finished);
		assertFalse(wrong[0]);

		list.performItemClick(null, 1, 0);
		assertEquals(ShoppingDetailActivity.class.getName(), shadowOf(hall).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void meTabShowsTheLoginPanelLoggedOutAndTheProfileLoggedIn() {
		BackEnd backEnd = AppDriver.backEnd();
		Activity hall = AppDriver.launch();
		hall.findViewById(R.id.rb_user_center).performClick();
		AppDriver.idle();
		// Logged out, the login button shows while the shop row and the header title are hidden.
		assertTrue(hall.findViewById(R.id.btn_zendevo_login).isShown());
		assertTrue(!hall.findViewById(R.id.rl_shop).isShown());
		assertTrue(!hall.findViewById(R.id.tv_head_value).isShown());

		// With balances 3, 40 and 250, the test expects 43 as power and 250 as the score.
		backEnd.setBalances(backEnd.addUser("hallme", "pw123456"), 3, 40, 250);
		AppDriver.logIn("hallme", "pw123456");
		// A new launch after login picks up the logged-in user.
		Activity again = AppDriver.launch();
		again.findViewById(R.id.rb_user_center).performClick();
		AppDriver.await(() -> "250".equals(text(again, R.id.tv_user_score)));
		assertEquals("43", text(again, R.id.tv_user_tili));
		assertEquals("hallme", text(again, R.id.tv_username));
		assertTrue(again.findViewById(R.id.rl_shop).isShown());
		assertTrue(!again.findViewById(R.id.btn_zendevo_login).isShown());
	}

	@Test
	public void meTabRefreshWithAnExpiredTokenClearsTheUserAndShowsTheLoginPanel() {
		BackEnd backEnd = AppDriver.backEnd();
		AppDriver.logIn("hallexpired", "pw123456");
		Activity hall = AppDriver.launch();
		hall.findViewById(R.id.rb_user_center).performClick();
		AppDriver.await(() -> "hallexpired".equals(text(hall, R.id.tv_username)));
		// Tokens expire only after the profile has loaded, so the refresh below is the request
		// that meets an expired token.
		backEnd.expireTokens();

		View list = hall.findViewById(R.id.lv_user_center);
		// A downward drag: down at y 10, moves at 60, 150 and so on up to 600, and up at 600, with
		// event times rising alongside y.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 600; y += 90) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 600, 0));
		AppDriver.await(() -> hall.findViewById(R.id.btn_zendevo_login).isShown());
		assertEquals("登录信息过期, 请重新登录", ShadowToast.getTextOfLatestToast());
		// The stored token is cleared to the empty default.
		assertEquals("", UserPrefs.getString(hall, "wxtoken", ""));
	}

	@Test
	public void reminderTurnedOnPostsTheGamesNotificationWhenTheRoundStarts() {
		AppDriver.backEnd();
		Activity hall = AppDriver.launch();
		AppDriver.await(() -> hall.findViewById(R.id.ll_kill).isClickable());
		hall.findViewById(R.id.ll_kill).performClick();
		Activity kill = AppDriver.follow(hall);
		// Waits for a running countdown, single-digit minute and not 00:00, before the reminder is
		// set.
		AppDriver.await(() -> text(kill, R.id.tv_time_show).matches("0\\d:\\d\\d") && !"00:00".equals(text(kill, R.id.tv_time_show)));
		// Gives the game screen window focus, as a device would, before the alarm checkbox is
		// tapped.
		kill.onWindowFocusChanged(true);
		kill.findViewById(R.id.cb_alarm_select).performClick();
		// The on/off switch is in the popup the checkbox opened, the app's latest popup window.
		View onOff = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rl_alarm);
		AlarmManager alarmManager = (AlarmManager) kill.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager alarms = shadowOf(alarmManager);
		// Each tap toggles the reminder: one alarm, then none, then one again.
		onOff.performClick();
		assertEquals(1, alarms.getScheduledAlarms().size());
		onOff.performClick();
		assertEquals(0, alarms.getScheduledAlarms().size());
		onOff.performClick();
		// alarms don't outlive a reboot: the hall arms it again from its own round times
		alarmManager.cancel(alarms.peekNextScheduledAlarm().operation);

		// Back on the game screen starts the hall, which follow picks up.
		kill.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Activity back = AppDriver.follow(kill);
		// the hall, opened over the game with clear-top, ends it as a device would: its count-down timer and the
		// reminder popup go with it, and no timer tick re-lays the popup out in a later test
		Instrumentation instrumentation = new Instrumentation();
		instrumentation.callActivityOnPause(kill);
		instrumentation.callActivityOnStop(kill);
		instrumentation.callActivityOnDestroy(kill);
		AppDriver.await(() -> back.findViewById(R.id.ll_kill).isClickable());
		String[] left = text(back, R.id.kill_three).split(":");
		// The round starts at now plus the kill countdown, e.g. 02:05 gives now + 125000 ms; the
		// rearmed alarm must fall within 3000 ms of it.
		long roundStart = System.currentTimeMillis() + (Integer.parseInt(left[0]) * 60 + Integer.parseInt(left[1])) * 1000L;
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertTrue(Math.abs(alarm.triggerAtTime - roundStart) < 3000);

		// Firing the alarm and idling runs what it triggers; notification 100 must then open
		// FirstKillActivity.
		alarms.fireAlarm(alarm);
		AppDriver.idle();
		NotificationManager notifications = (NotificationManager) kill.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification posted = shadowOf(notifications).getNotification(100);
		assertEquals(FirstKillActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Whether a request for one of the urls is still queued or under way. */
	private static boolean loading(String... urls) {
		boolean[] found = {false};
		// cancelAll with a filter that returns false cancels nothing but visits each queued
		// request, recording whether any has one of the urls.
		PokerApplication.getInstance().getRequestQueue().cancelAll(request -> {
			found[0] |= java.util.Arrays.asList(urls).contains(request.getUrl());
			return false;
		});
		return found[0];
	}

	/** The scores of the goods rows the list shows, top to bottom. */
	private static List<Integer> scores(ListView list) {
		// Idles first so the list has laid out its rows after the sort.
		AppDriver.idle();
		List<Integer> scores = new ArrayList<Integer>();
		// Only rows with a tv_price view count, so header rows are skipped; 积分 is stripped before
		// parsing, e.g. 300积分 gives 300.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView price = (TextView) list.getChildAt(i).findViewById(R.id.tv_price);
			if (price != null) {
				scores.add(Integer.valueOf(price.getText().toString().replace("积分", "")));
			}
		}
		// At least one score must be read, or the ordering asserts would check nothing.
		assertNotEquals(0, scores.size());
		return scores;
	}
}
