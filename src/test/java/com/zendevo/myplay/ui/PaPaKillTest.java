package com.zendevo.myplay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendevo.myplay.AppDriver;
import com.zendevo.myplay.R;
import com.zendevo.myplay.util.UserPrefs;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.BackEnd;

/** The slot machine and its card guess, opened from the hall's entertainment tab by a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class PaPaKillTest {
	private BackEnd backEnd;
	private int userId;
	private Activity papa;

	@Before
	public void openSlotMachine() {
		backEnd = AppDriver.backEnd();
		UserPrefs.clearAll(RuntimeEnvironment.getApplication());
		AppDriver.playableMedia();
		// Same naming as the fruit machine: at most six base-36 characters after "p", so each run
		// gets a new user.
		String name = "p" + Long.toString(System.nanoTime() % 100000000L, 36);
		AppDriver.logIn(name, "secret123");
		userId = backEnd.userId("own", name);
		// Power 50 and score 100. The power check in the wait below depends on this value.
		backEnd.setBalances(userId, 0, 50, 100);
		papa = openEntertainmentRow(1);
		// the reels show pictures once the prize list is in; a pull made before that plays no spin
		AppDriver.await(() -> "50".equals(text(papa, R.id.tvPower))
				&& ((ImageView) ((ViewGroup) papa.findViewById(R.id.ll_location_two)).getChildAt(1)).getDrawable() != null);
		// from here frames come only as the clock is moved on, so that a spin can be watched
		ShadowChoreographer.setPaused(true);
	}

	/** Opens row 1 (the slot machine) or 2 (the fruit machine) of the hall's entertainment tab once the server's list is in. */
	static Activity openEntertainmentRow(int row) {
		Activity hall = AppDriver.launch();
		hall.findViewById(R.id.rb_entertainment).performClick();
		ListView list = (ListView) hall.findViewById(R.id.lv_entertainment);
		// The list counts as loaded once it has more than two children and the first
		// entertain_result string no longer shows in the hall.
		String resourceDesc = hall.getResources().getStringArray(R.array.entertain_result)[0];
		AppDriver.await(() -> list.getChildCount() > 2 && !AppDriver.texts(hall).contains(resourceDesc));
		list.performItemClick(null, row, 0);
		return AppDriver.follow(hall);
	}

	@Test
	public void threePullsShowTheServersReelsAndBalance() {
		backEnd.seed(10); // draws fail, power10, fail
		// null means the pull should win nothing.
		String[] prizes = {null, "power10", null};
		for (String prize : prizes) {
			pull();
			int[] reels = {reel(R.id.ll_location_zero), reel(R.id.ll_location_one), reel(R.id.ll_location_two)};
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (prize == null) {
				// A pull with no prize never shows the same picture on all three middle cells.
				assertFalse(reels[0] == reels[1] && reels[1] == reels[2]);
				assertFalse(dialog instanceof PapaKillPrizeDialog && dialog.isShowing());
			} else {
				int image = ((PaPaKillActivity) papa).buildPrizeImageMap().get(prize);
				assertEquals(image, reels[0]);
				assertEquals(image, reels[1]);
				assertEquals(image, reels[2]);
				assertTrue(dialog instanceof PapaKillPrizeDialog && dialog.isShowing());
				// The dialog is closed so the next pull's dialog is the latest one.
				dialog.findViewById(R.id.btnCancel).performClick();
			}
			Map<String, Object> user = backEnd.userinfo(userId);
			// After every pull, the screen's power and score must match the server's.
			assertEquals(user.get("Power"), text(papa, R.id.tvPower));
			assertEquals(user.get("Score"), text(papa, R.id.tvScore));
		}
		assertEquals("45", backEnd.userinfo(userId).get("Power"));
	}

	@Test
	public void cardGuessShowsRightOrWrongWithTheBalance() {
		backEnd.seed(9); // draws power2, a wrong guess, power5, a right guess
		String[] powers = {"45", "50"};
		int[] words = {R.drawable.papakillprize_word_lose, R.drawable.papakillprize_word_won};
		for (int round = 0; round < 2; round++) {
			pull();
			Dialog dialog = ShadowDialog.getLatestDialog();
			// Both rounds click the same card, so only the seed decides between wrong and right.
			ViewGroup card = (ViewGroup) ((ViewGroup) dialog.findViewById(R.id.llGuesses)).getChildAt(3);
			card.getChildAt(0).performClick();
			View result = dialog.findViewById(R.id.llResult);
			AppDriver.awaitTimed(result::isShown);
			assertEquals(words[round], resourceOf((ImageView) dialog.findViewById(R.id.ivResultWord)));
			assertEquals(powers[round], backEnd.userinfo(userId).get("Power"));
			assertEquals(powers[round], text(papa, R.id.tvPower));
			// Closes the result before the next pull.
			dialog.findViewById(R.id.btnResult).performClick();
		}
	}

	@Test
	public void pullTheServerRefusesIsToldAndLeaves() {
		// Power drops below the cost of a pull on the server only. The screen still shows 50, so
		// the pull is sent and refused.
		backEnd.setBalances(userId, 0, 3, 100); // spent elsewhere since the screen opened
		papa.findViewById(R.id.btnPat).performClick();
		AppDriver.awaitTimed(papa::isFinishing);
		assertEquals("体力值不足, 请先获取体力", ShadowToast.getTextOfLatestToast());
		assertEquals("3", backEnd.userinfo(userId).get("Power"));
		// no spin came of it: the screen gives back the power it took for the pull
		assertEquals("50", text(papa, R.id.tvPower));
	}

	@Test
	public void cardGuessWithAnExpiredLoginIsToldAndLogsOut() {
		backEnd.seed(9); // draws power2
		pull();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Tokens expire after the dialog is open, so it is the guess request that meets the
		// expired login.
		backEnd.expireTokens();
		ViewGroup card = (ViewGroup) ((ViewGroup) dialog.findViewById(R.id.llGuesses)).getChildAt(1);
		card.getChildAt(0).performClick();
		AppDriver.awaitTimed(() -> "登录信息过期, 请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		// The stored token is cleared on logout.
		assertEquals("", UserPrefs.getString(papa, "wxtoken", ""));
	}

	/** Pulls and waits until the last reel has stopped. */
	private void pull() {
		View lastReel = papa.findViewById(R.id.ll_location_two);
		papa.findViewById(R.id.btnPat).performClick();
		// The last reel is GONE while spinning and VISIBLE once stopped. Waiting for both keeps
		// the check from returning before the spin has begun.
		AppDriver.awaitTimed(() -> lastReel.getVisibility() == View.GONE);
		AppDriver.awaitTimed(() -> lastReel.getVisibility() == View.VISIBLE);
	}

	/** The picture on the reel's middle row, the one that counts. */
	private int reel(int reelId) {
		// Child 1 is the middle of the reel's three rows.
		return resourceOf((ImageView) ((ViewGroup) papa.findViewById(reelId)).getChildAt(1));
	}

	private static int resourceOf(ImageView view) {
		// The resource the drawable was built from identifies the picture.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
