/*
 * Drives the timed games on the kill, click and shake tiles end to end through Robolectric against
 * the stub back end. Each test logs in, changes the round settings with setRoundSeconds and
 * setWinners, opens a game from a hall tile, plays it and checks the result screen and the
 * server's balances. The games' timers run on real time, so play advances the main looper by the
 * real time that has passed, and result waits for the game to finish before following it. The
 * logOut and restoreRounds hooks reset the shared login and the back end's round settings around
 * each test.
 */
package com.zendevo.myplay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zendevo.myplay.AppDriver;
import com.zendevo.myplay.R;
import com.zendevo.myplay.bean.Detail;
import com.zendevo.myplay.bean.Lottery;
import com.zendevo.myplay.util.DbHelper;
import com.zendevo.myplay.util.UserPrefs;
import com.zendevo.myplay.view.CustomProgressDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import stub.server.BackEnd;

@RunWith(RobolectricTestRunner.class)
public class TimedGamesTest {
	/** Each test starts logged out (UserPrefs keeps its preferences in a static field that outlives a test). */
	@Before
	public void logOut() {
		UserPrefs.clearAll(RuntimeEnvironment.getApplication());
	}

	/** The rounds back to the seed's length and winners for the other tests. */
	@After
	public void restoreRounds() {
		AppDriver.backEnd().setRoundSeconds(600, 10);
		AppDriver.backEnd().setWinners(3);
	}

	@Test
	public void secondKillFromTheHall() throws Exception {
		BackEnd backEnd = AppDriver.backEnd();
		// Logged out, the kill tile still opens the game screen, which shows the login prompt
		// instead of joining.
		Activity game = openFromHall(R.id.ll_kill);
		// logged out: the round shows, and a tap asks for login
		assertTrue(AppDriver.texts(game).contains("未登录，登录后参与"));
		tap(game.findViewById(R.id.iv_miao));
		// getNextStartedActivity reads the intent the tap started without launching it, so the
		// test stays on the game screen.
		assertEquals(com.zendevo.myplay.wxapi.WXEntryActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());

		AppDriver.logIn("kill1", "secret12");
		// The round settings change before the game screen opens, so the screen opened below gets
		// the changed round.
		backEnd.setRoundSeconds(3, 8);
		backEnd.setWinners(3);
		int user = backEnd.userId("own", "kill1");
		// Balances are read before playing so the asserts can compare changes: the round costs 2
		// power and the win adds 10 points.
		int points = balance(backEnd, user, "Point");
		int power = balance(backEnd, user, "Power");
		game = openFromHall(R.id.ll_kill);
		View ring = game.findViewById(R.id.roundProgressBar);
		// Plays real time for up to 10 seconds until the progress ring is no longer shown, and
		// only then sends the tap.
		play(() -> !ring.isShown(), 10);
		tap(game.findViewById(R.id.iv_miao));
		Activity result = result(game);
		assertTrue(AppDriver.texts(result).contains("10体力"));
		assertEquals(View.VISIBLE, result.findViewById(R.id.btn_share).getVisibility());
		assertEquals(power - 2, balance(backEnd, user, "Power"));
		assertEquals(points + 10, balance(backEnd, user, "Point"));

		// the round's own prize detail, as the hall's winner notice opens it
		Detail detail = new Detail();
		// Only the gift id comes from the result screen's own detail extra; the cast needs that
		// extra to be a Detail.
		detail.setGiftId(((Detail) result.getIntent().getSerializableExtra("detail")).getGiftId());
		detail.setUrl("second");
		detail.setHall(true);
		Bundle bundle = new Bundle();
		bundle.putSerializable("detail", detail);
		Activity own = AppDriver.start(new Intent(game, OwnDetailResultActivity.class).putExtras(bundle));
		AppDriver.await(() -> AppDriver.texts(own).contains("kill1"));
		assertTrue(AppDriver.texts(own).contains("10体力"));

		// 我的 → 参与记录 → the won round: the result screen's cached copy, rewritten, then as stored
		AppDriver.await(() -> new DbHelper(result).query("select response, isUpdated from lottery where giftId = ?",
				new String[]{detail.getGiftId()}, Lottery.class) != null);
		Activity hall = AppDriver.launch();
		hall.findViewById(R.id.rb_user_center).performClick();
		AppDriver.await(() -> hall.findViewById(R.id.rl_tili).isShown());
		hall.findViewById(R.id.rl_tili).performClick();
		Activity joined = AppDriver.follow(hall);
		ListView rounds = (ListView) joined.findViewById(R.id.lv);
		// More than two rows must load before the row at position 1 is clicked.
		AppDriver.await(() -> rounds.getAdapter().getCount() > 2);
		// The same row is opened twice, and both openings must show the winner's name, the power
		// and the prize text.
		for (int open = 0; open < 2; open++) {
			rounds.performItemClick(null, 1, 0);
			Activity mine = AppDriver.follow(joined);
			AppDriver.await(() -> AppDriver.texts(mine).contains("kill1"));
			assertTrue(AppDriver.texts(mine).contains("10体力"));
			assertTrue(AppDriver.texts(mine).contains("分奖10.00元"));
		}
	}

	@Test
	public void clickGameSendsItsTaps() throws Exception {
		BackEnd backEnd = AppDriver.backEnd();
		AppDriver.logIn("click1", "secret12");
		backEnd.setRoundSeconds(3, 12);
		backEnd.setWinners(3);
		Activity game = openFromHall(R.id.ll_click);
		TextView time = (TextView) game.findViewById(R.id.tv_time_show);
		// The click game is ready once the time text ends with two apostrophes; the 7 taps then
		// give the tap count asserted on the result.
		play(() -> time.getText().toString().endsWith("''"), 10);
		for (int i = 0; i < 7; i++) {
			tap(game.findViewById(R.id.iv_miao));
		}
		Activity result = result(game);
		assertTrue(AppDriver.texts(result).contains("点了7次"));
		assertTrue(AppDriver.texts(result).contains("20体力"));
	}

	@Test
	public void shakeGameCountsShakes() throws Exception {
		// Three winners per round here; the lost-round test plays the same shake round with none.
		Activity result = playShake("shake1", 3);
		assertTrue(AppDriver.texts(result).toString(), AppDriver.texts(result).contains("摇了4次"));
		assertTrue(AppDriver.texts(result).contains("30体力"));
	}

	@Test
	public void lostRoundShowsTheFailureTips() throws Exception {
		// With no winners the round is lost, so the result screen shows the failure texts.
		Activity result = playShake("shake2", 0);
		// the failure tips come with a second request, after the round's detail
		AppDriver.await(() -> AppDriver.texts(result).stream().anyMatch(t -> t.startsWith("别灰心")));
		assertTrue(AppDriver.texts(result).contains("本期未中奖, 下期再来"));
		result.findViewById(R.id.btn_enter_extra).performClick();
		String next = shadowOf(result).getNextStartedActivity().getComponent().getClassName();
		// The extra entry opens one of two game screens; either is accepted.
		assertTrue(next, next.equals(FirstKillActivity.class.getName()) || next.equals(FirstClickActivity.class.getName()));
	}

	@Test
	public void resultDetailWithTheBackEndStoppedIsToldAndStopsLoading() {
		AppDriver.backEnd().stop();
		Detail detail = new Detail();
		detail.setGiftId("1");
		detail.setUrl("https://api.example/I/?method=wl.gift.second.detail");
		Bundle bundle = new Bundle();
		bundle.putSerializable("detail", detail);
		// The toast count is read before the screen starts, so the wait only passes on a toast
		// shown after it.
		int toasts = ShadowToast.shownToastCount();
		AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), KillResultActivity.class).putExtras(bundle));
		AppDriver.await(() -> ShadowToast.shownToastCount() > toasts);
		// After the failed request the progress dialog's static getter must return null, so
		// loading has stopped.
		assertNull(CustomProgressDialog.getProCustomProgressDialog());
	}

	@Test
	public void notEnoughPowerOffersTheWaysToGetPower() throws Exception {
		BackEnd backEnd = AppDriver.backEnd();
		AppDriver.logIn("weak1", "secret12");
		// All three balances are set to 0, so opening the click game meets the not-enough-power
		// dialog.
		backEnd.setBalances(backEnd.userId("own", "weak1"), 0, 0, 0);
		Activity game = openFromHall(R.id.ll_click);
		AppDriver.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "体力值不足！".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		// The dialog's positive button leads to the power screen that follow picks up below.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idle();
		Activity power = AppDriver.follow(game);
		assertTrue(power instanceof PhysicalStrengthActivity);
		AppDriver.await(() -> AppDriver.texts(power).contains("下载礼包"));
		// Clicks only the first btn_status among the list's touchable views, then stops.
		for (View v : power.findViewById(R.id.lv).getTouchables()) {
			if (v.getId() == R.id.btn_status) {
				v.performClick();
				break;
			}
		}
		Intent tasks = shadowOf(power).getNextStartedActivity();
		assertEquals(AdsDownloadActivity.class.getName(), tasks.getComponent().getClassName());
		assertEquals("gdt", tasks.getStringExtra("partner"));
	}

	/** Plays a shake round to its result screen: 4 shakes, with the given number of winners per round. */
	private static Activity playShake(String name, int winners) throws Exception {
		BackEnd backEnd = AppDriver.backEnd();
		AppDriver.logIn(name, "secret12");
		backEnd.setRoundSeconds(3, 12);
		backEnd.setWinners(winners);
		// An accelerometer is added to the shadow sensor manager before the game opens, so the
		// game finds one to listen to.
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Activity.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		Activity game = openFromHall(R.id.ll_shake);
		// Readings are only sent once the game has registered a listener.
		play(() -> !shadowOf(sensors).getListeners().isEmpty(), 10);
		for (int i = 0; i < 5; i++) {
			// each reading differs from the last by 20 m/s², well past the shake threshold; the first only sets the start
			long after = System.currentTimeMillis() + 100;
			play(() -> System.currentTimeMillis() > after && !shadowOf(sensors).getListeners().isEmpty(), 5);
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(accelerometer).setValues(new float[]{i % 2 == 0 ? 20 : 0, 0, 0}).build());
		}
		return result(game);
	}

	private static Activity openFromHall(int tile) {
		Activity hall = AppDriver.launch();
		// The tile is checked for null before isClickable, since it may not be in the hall's
		// layout yet.
		AppDriver.await(() -> hall.findViewById(tile) != null && hall.findViewById(tile).isClickable());
		hall.findViewById(tile).performClick();
		return AppDriver.follow(hall);
	}

	/** Waits for the round's result screen and its detail from the server. */
	private static Activity result(Activity game) throws Exception {
		// Gives the game up to 25 seconds of real time to finish and hand over to the result
		// screen.
		play(game::isFinishing, 25);
		Activity result = AppDriver.follow(game);
		assertTrue(result instanceof KillResultActivity);
		// An empty tv_expect_desc means the round's detail has not come back from the server yet.
		AppDriver.await(() -> ((TextView) result.findViewById(R.id.tv_expect_desc)).getText().length() > 0);
		return result;
	}

	private static int balance(BackEnd backEnd, int user, String name) {
		// Balances come back from userinfo as strings; a missing key gives null, which parseInt
		// rejects with a NumberFormatException.
		return Integer.parseInt((String) backEnd.userinfo(user).get(name));
	}

	private static void tap(View view) {
		// Both events share one time and the point (10, 10) inside the view, so the view sees a
		// tap of zero length.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	/** Runs the main looper's clock along with real time (the games' timers run in real time) until the condition holds. */
	private static void play(BooleanSupplier condition, int maxSeconds) throws InterruptedException {
		// With maxSeconds 10 the loop gives up with an AssertionError once more than 10000 ms of
		// real time have passed.
		long start = System.currentTimeMillis();
		long last = start;
		while (!condition.getAsBoolean()) {
			long now = System.currentTimeMillis();
			if (now - start > maxSeconds * 1000) {
				throw new AssertionError("timed out");
			}
			// Advances the looper's clock by exactly the real time since the last pass, so the
			// games' posted timers fire on schedule.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
			last = now;
			// The 20 ms sleep lets real time pass between checks instead of spinning.
			Thread.sleep(20);
		}
	}
}
