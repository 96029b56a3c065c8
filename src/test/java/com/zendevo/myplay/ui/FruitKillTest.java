package com.zendevo.myplay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendevo.myplay.AppDriver;
import com.zendevo.myplay.R;
import com.zendevo.myplay.util.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import stub.server.BackEnd;

/** The fruit machine, opened from the hall's entertainment tab by a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class FruitKillTest {
	private final BackEnd backEnd = AppDriver.backEnd();
	private int userId;

	/** A new user with the given score, logged in, on the fruit machine once it shows that score. */
	private Activity fruitMachine(int score) {
		UserPrefs.clearAll(RuntimeEnvironment.getApplication());
		AppDriver.playableMedia();
		// nanoTime mod 10^8 in base 36 is at most six characters (36^6 > 10^8), so each run gets a
		// new user. For example, 12345678 gives "f7clzi".
		String name = "f" + Long.toString(System.nanoTime() % 100000000L, 36);
		AppDriver.logIn(name, "secret123");
		userId = backEnd.userId("own", name);
		backEnd.setBalances(userId, 0, 0, score);
		Activity fruit = PaPaKillTest.openEntertainmentRow(2);
		// %05d pads to the screen's five digits: 100 shows as "00100". Waiting for that value
		// shows the balance set above has reached the screen.
		AppDriver.await(() -> String.format("%05d", score).equals(PaPaKillTest.text(fruit, R.id.tvMyScore)));
		// frames come only as the clock is moved on, so that a spin can be watched
		ShadowChoreographer.setPaused(true);
		return fruit;
	}

	@Test
	public void betsOnTwoFruitsSpinAndALuckPrizeLeadsToTheGuess() {
		Activity fruit = fruitMachine(100);

		// the bet strip holds 8 fields: ×100 ×50 ×20 ×10 ×8 ×5 ×4 ×2
		View bets = fruit.findViewById(R.id.vBetItems);
		// One field's width in pixels. Touching at field*k+1 lands just inside field k (counted
		// from 0), clear of the border with field k-1.
		int field = fruit.getResources().getDisplayMetrics().widthPixels / 8;
		// Field 4 is ×8; field 7, touched twice, is ×2. Each touch bets one point, so 100 - 3 =
		// 97.
		touch(bets, field * 4 + 1);
		touch(bets, field * 7 + 1);
		touch(bets, field * 7 + 1);
		assertEquals("00097", PaPaKillTest.text(fruit, R.id.tvMyScore));

		backEnd.seed(205); // draws luck, then score8; the small/big guess comes out 1-6
		fruit.findViewById(R.id.btnStart).performClick();
		View guessSmall = fruit.findViewById(R.id.btnGuessLittle);
		AppDriver.awaitTimed(guessSmall::isEnabled);
		// A one-point bet on ×8 wins 8.
		assertEquals("00008", PaPaKillTest.text(fruit, R.id.tvPrizeScore));
		assertEquals("×8", cursorCell(fruit));
		// The server's score already holds the prize: 97 + 8 = 105.
		assertEquals("105", backEnd.userinfo(userId).get("Score"));

		guessSmall.performClick();
		// The winning guess doubles the prize from 8 to 16, and the server adds the further 8: 105
		// + 8 = 113.
		AppDriver.awaitTimed(() -> "00016".equals(PaPaKillTest.text(fruit, R.id.tvPrizeScore)));
		assertEquals("113", backEnd.userinfo(userId).get("Score"));
		assertFalse(guessSmall.isEnabled());
		// Start after a settled guess moves the prize into the player's own score.
		fruit.findViewById(R.id.btnStart).performClick();
		assertEquals("00113", PaPaKillTest.text(fruit, R.id.tvMyScore));
	}

	@Test
	public void aLostRoundThenABetTheScoreCannotPayLeavesNothingToStart() {
		Activity fruit = fruitMachine(1);

		View bets = fruit.findViewById(R.id.vBetItems);
		touch(bets, 1); // ×100, the one score
		backEnd.seed(1); // draws no score100
		View start = fruit.findViewById(R.id.btnStart);
		start.performClick();
		// Bets are disabled during the spin and enabled again once it ends. Waiting for both keeps
		// the check from passing before the spin starts.
		AppDriver.awaitTimed(() -> !bets.isEnabled());
		AppDriver.awaitTimed(bets::isEnabled);
		// The single point was bet and lost, so 1 - 1 = 0.
		assertEquals("00000", PaPaKillTest.text(fruit, R.id.tvMyScore));

		// the bet clears the lost round's bets and the score can't pay a new one: no bets, nothing to start
		touch(bets, 1);
		assertFalse(start.isEnabled());
		AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("积分不足，前往啪啪杀获得更多积分", shadowOf(refusal).getMessage().toString());
		refusal.dismiss();
	}

	/** The label of the board cell the cursor stands on. */
	private static String cursorCell(Activity fruit) {
		// The cursor's cell is the one whose background comes from the game selector drawable.
		// Returns null if no cell on the four sides has it.
		for (int side : new int[]{R.id.llTop, R.id.llRight, R.id.llBottom, R.id.llLeft}) {
			ViewGroup cells = (ViewGroup) fruit.findViewById(side);
			for (int i = 0; i < cells.getChildCount(); i++) {
				Drawable background = cells.getChildAt(i).getBackground();
				if (background != null && shadowOf(background).getCreatedFromResId() == R.drawable.fruitkill_game_selector) {
					return ((TextView) cells.getChildAt(i)).getText().toString();
				}
			}
		}
		return null;
	}

	private static void touch(View view, float x) {
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same instant make a tap at x, measured in the view's own
		// coordinates.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 1, 0));
	}
}
