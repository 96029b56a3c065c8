/*
 * Runs a pick-a-card prize round inside a dialog: a random target suit is shown and the player
 * taps one of the face-down cards. showPrize must be called first, because it picks the target
 * suit, stores the token and user id for the request, and resets the cards. A tap sends one GET
 * request; the reply decides whether the answer suit equals the target and updates the activity's
 * counters. The chosen card then flips, a handler message flips the other cards with the leftover
 * suits, and after those flips finish the result panel replaces the cards. An int state field
 * shared by the click handler, the reply callback, the animations and the handler gates each step.
 */
package com.zendevo.myplay.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zendevo.myplay.PokerApplication;
import com.zendevo.myplay.R;
import com.zendevo.myplay.anim.Rotate3dAnimation;
import com.zendevo.myplay.api.ApiClient;
import com.zendevo.myplay.api.ErrorStringRequest;
import com.zendevo.myplay.api.ToastErrorListener;
import com.zendevo.myplay.util.AppUiHelper;
import com.zendevo.myplay.util.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class PapaKillPrizeDialog extends Dialog implements View.OnClickListener {
	private Button cancelButton;
	private LinearLayout turnOverLayout;
	private TextView prizeText;
	private ImageView showImage;
	/**
	 * Back images, one per card, filled in initViews in layout order; the index in this list is
	 * the card position used everywhere else.
	 */
	private List<ImageView> cardViews;
	/**
	 * Front images at the same positions as cardViews; both lists must stay the same length.
	 */
	private List<ImageView> cardFaces;
	private Random random;
	private List<Integer> cardImages;
	/**
	 * Index into cardImages of the suit shown as the target, from 0 to 3.
	 */
	private int symbolIndex;
	/**
	 * Suit on the tapped card: equal to symbolIndex on a win, any other suit on a loss.
	 */
	private int answerIndex;
	private boolean won;
	/**
	 * Position in cardViews of the tapped card, or -1 if indexOf does not find the view.
	 */
	private int selectedPosition;
	private String token;
	private String userId;
	private LinearLayout resultLayout;
	private ImageView resultWord;
	private ImageView resultImage;
	private Button resultButton;
	/**
	 * Round states: idle accepts a tap, guessed waits for the reply, revealing flips the tapped
	 * card, finished flips the rest. After the result is shown the state goes back to guessed, so
	 * taps stay ignored until showPrize sets idle.
	 */
	private final int stateIdle = 1;
	private final int stateGuessed = 2;
	private final int stateRevealing = 3;
	private final int stateFinished = 4;
	private int state = stateIdle;
	private Handler handler = new PrizeHandler(this);
	private PaPaKillActivity activity;
	/**
	 * Upper bound for nextInt; the value is then reduced modulo the suit count.
	 */
	private final int randomBound = 100;

	public PapaKillPrizeDialog(Context context) {
		super(context);
		initViews(context);
	}

	public PapaKillPrizeDialog(Context context, int theme) {
		super(context, theme);
		initViews(context);
	}

	protected PapaKillPrizeDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		initViews(context);
	}

	private void initViews(Context context) {
		setContentView(R.layout.view_papakillprize);

		cancelButton = (Button) findViewById(R.id.btnCancel);
		cancelButton.setOnClickListener(this);

		turnOverLayout = (LinearLayout) findViewById(R.id.llTurnOver);
		prizeText = (TextView) findViewById(R.id.tvPrize);
		showImage = (ImageView) findViewById(R.id.ivShow);

		LinearLayout guessesLayout = (LinearLayout) findViewById(R.id.llGuesses);
		cardViews = new ArrayList<ImageView>(4);
		cardFaces = new ArrayList<ImageView>(4);
		// Only odd-indexed children of the guesses layout are read, so even-indexed children are
		// skipped; each one read must be a FrameLayout with the back image at child 0 and the
		// front at child 1.
		for (int i = 1; i < guessesLayout.getChildCount(); i += 2) {
			FrameLayout fl = (FrameLayout) guessesLayout.getChildAt(i);
			ImageView iv = (ImageView) fl.getChildAt(0);
			iv.setOnClickListener(this);
			iv.setImageResource(R.drawable.papakill_card_back);
			cardViews.add(iv);
			ImageView ivFront = (ImageView) fl.getChildAt(1);
			cardFaces.add(ivFront);
		}

		resultLayout = (LinearLayout) findViewById(R.id.llResult);
		resultWord = (ImageView) findViewById(R.id.ivResultWord);
		resultImage = (ImageView) findViewById(R.id.ivResult);
		resultButton = (Button) findViewById(R.id.btnResult);
		resultButton.setOnClickListener(this);
		
		cardImages = new ArrayList<Integer>(4);
		cardImages.add(R.drawable.papakill_card_spades);
		cardImages.add(R.drawable.papakill_card_heart);
		cardImages.add(R.drawable.papakill_card_club);
		cardImages.add(R.drawable.papakill_card_diamond);
		random = new Random(System.currentTimeMillis());
	}

	public void showPrize(String prize, String token, String userId, PaPaKillActivity activity) {
		prizeText.setText(buildPrizeText(prize));
		// nextInt(100) gives 0 to 99 and the modulo maps it onto the four suits, for example 57 %
		// 4 = 1, the heart card.
		symbolIndex = random.nextInt(randomBound) % cardImages.size();
		showImage.setImageResource(cardImages.get(symbolIndex));
		
		this.userId = userId;
		this.token = token;
		this.activity = activity;
		state = stateIdle;
		turnOverLayout.setVisibility(View.VISIBLE);
		resultLayout.setVisibility(View.GONE);
		for (int i = 0; i < cardViews.size(); i++) {
			// clearAnimation is needed because the flips use setFillAfter, which would otherwise
			// leave a card from the last round turned edge-on.
			cardViews.get(i).clearAnimation();
			cardViews.get(i).setVisibility(View.VISIBLE);
			cardFaces.get(i).clearAnimation();
			cardFaces.get(i).setVisibility(View.GONE);
		}
		
	}

	private void requestLuck() {

		ErrorStringRequest request = new ErrorStringRequest(
				Request.Method.GET, ApiClient.getInstance().getIdTagUrl(getContext(),
						"https://api.example/I/?method=wl.task.pat.luck", userId, token),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						LogUtil.log("tag", "with papakill luck resonse = "
								+ response, "");
						try {
							JSONObject jsonObject = new JSONObject(response);
							int code = jsonObject.getInt("code");
							// Any nonzero code ends the attempt and returns to idle so the player
							// can tap again; codes -100 and -200 also clear the stored user data.
							if (code != 0) {
								state = stateIdle;
								String msg = jsonObject.getString("msg");
								Toast.makeText(getContext(), msg,
										Toast.LENGTH_SHORT).show();
								if (code == -100 || code == -200) {
									AppUiHelper
											.clearUserData(activity);
								}
							} else {
								JSONObject info = jsonObject
										.getJSONObject("info");
								String result = info.getString("result");
								// A result of "right", in any letter case, is a win; every other
								// value is a loss.
								if ("right".equalsIgnoreCase(result)) {
									revealCards(true);
								} else {
									revealCards(false);
								}

								// The counters are only stored here and are written to the
								// activity's views when the last card has flipped. They arrive as
								// strings and are parsed to int.
								if (activity != null && activity.active) {
									activity.power = Integer
											.parseInt(info
													.getString("power"));
									activity.point = Integer
											.parseInt(info
													.getString("point"));
									activity.score = Integer
											.parseInt(info
													.getString("score"));
								}

								// The tapped card is flipped only while the round is still waiting
								// on this reply.
								if (state == stateGuessed) {
									flipCard(selectedPosition, stateRevealing);
								}
								
							}
						} catch (JSONException e) {
							state = stateIdle;
							Toast.makeText(getContext(), R.string.no_internet,
									Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}
				}, new ToastErrorListener(getContext()) {
					@Override
					public void onErrorResponse(VolleyError error) {
						super.onErrorResponse(error);
						// Going back to idle lets another tap send a fresh request.
						state = stateIdle;
					}
				});

		PokerApplication.getInstance().addToRequestQueue(request, getClass().getSimpleName());
	}

	private String buildPrizeText(String prize) {
		if (prize.contains("score")) {
			// The first five characters are dropped, so "score20" becomes "积分+20"; a prize shorter
			// than five characters makes substring throw.
			return "积分+" + prize.substring(5);
		} else {
			return "体力+" + prize.substring(5);
		}
	}

	private void applyResult(boolean won) {
		this.won = won;
		
		answerIndex = symbolIndex;
		if (!this.won) {
			// Redraws until the suit differs from the target, so a losing card never shows the
			// target suit.
			do {
				answerIndex = random.nextInt(randomBound) % cardImages.size();
			} while (symbolIndex == answerIndex);
		}
	}

	private void revealCards(boolean won) {

		applyResult(won);
		showImage.setImageResource(cardImages.get(symbolIndex));
		for (int i = 0; i < cardFaces.size(); i++) {
			ImageView back = cardViews.get(i);
			back.setImageResource(R.drawable.papakill_card_back);
			back.setVisibility(View.VISIBLE);

			ImageView front = cardFaces.get(i);
			// Every front gets the answer suit for now; the handler later repaints every front
			// except the tapped one.
			front.setImageResource(cardImages.get(answerIndex));
			front.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCancel:
		case R.id.btnResult:
			dismiss();
			break;
		default:
			// Taps count only in stateIdle. Setting state 2 (stateGuessed) at once blocks a second
			// request while the first is in flight; a failed request sets stateIdle again.
			if (state == stateIdle) {
				requestLuck();
				state = stateGuessed;
				// Volley delivers the reply on the main thread, so these assignments always run
				// before onResponse reads state and selectedPosition.
				selectedPosition = cardViews.indexOf(v);
			}
			break;
		}

	}

	/**
	 * Sets the new state at once, then turns the back edge-on (0 to 90) over 250 ms, swaps in the
	 * front and turns it back from -90 to 0 over another 250 ms.
	 */
	private void flipCard(final int position, final int newState) {
		state = newState;
		final ImageView back = cardViews.get(position);
		final ImageView front = cardFaces.get(position);

		// The pivot is the view's center; integer division rounds down, so a width of 101 gives
		// 50.
		final float centerX = back.getWidth() / 2;
		final float centerY = back.getHeight() / 2;
		final Rotate3dAnimation rotate = new Rotate3dAnimation(0, 90, centerX,
				centerY, 0, false);
		rotate.setDuration(250);
		rotate.setFillAfter(true);
		rotate.setInterpolator(new AccelerateInterpolator());
		rotate.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				back.setVisibility(View.GONE);
				front.setVisibility(View.VISIBLE);

				final Rotate3dAnimation rotate2 = new Rotate3dAnimation(-90, 0,
						centerX, centerY, 0, false);
				rotate2.setDuration(250);
				rotate2.setFillAfter(true);
				rotate2.setInterpolator(new DecelerateInterpolator());
				rotate2.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Only the tapped card's flip fills in the result panel and starts the
						// reveal of the other cards 200 ms later.
						if (newState == stateRevealing) {
							if (won) {
								resultWord.setImageResource(R.drawable.papakillprize_word_won);
								resultImage.setImageResource(cardImages.get(answerIndex));
							} else {
								resultWord.setImageResource(R.drawable.papakillprize_word_lose);
								resultImage.setImageResource(R.drawable.papakillprize_lose);
							}
							resultButton.setBackgroundResource(R.drawable.papakillprize_return);
							
							handler.sendEmptyMessageDelayed(PrizeHandler.MSG_REVEAL_CARDS, PrizeHandler.REVEAL_DELAY_MS);
							
						} else if (state == stateFinished) {
							// Each flip of a non-tapped card sends one finish message one second
							// after it ends.
							handler.sendEmptyMessageDelayed(PrizeHandler.MSG_FINISH_ROUND, 1000);
						}
					}
				});
				front.startAnimation(rotate2);
			}
		});
		back.startAnimation(rotate);

	}
	
	private static class PrizeHandler extends Handler {
		public static final int REVEAL_DELAY_MS = 200;
		public static final int MSG_REVEAL_CARDS = 2;
		public static final int MSG_FINISH_ROUND = 3;
		
		/**
		 * A weak reference, so pending delayed messages do not keep the dialog reachable.
		 */
		private WeakReference<PapaKillPrizeDialog> ownerRef;
		/**
		 * Counts finished flips of non-tapped cards; it lives in the handler so it survives
		 * between messages.
		 */
		private int flipCount = 0;
		
		PrizeHandler(PapaKillPrizeDialog owner) {
			ownerRef = new WeakReference<PapaKillPrizeDialog>(owner);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			PapaKillPrizeDialog owner = ownerRef.get();
			switch (msg.what) {
			case MSG_REVEAL_CARDS:
				// Give the other cards the remaining suits, skipping the answer's suit
				boolean descending = owner.random.nextBoolean();
				// Ascending starts at suit 0, descending at the last suit; the random direction
				// varies which leftover suit lands on which card.
				int index = 0;
				if (descending) {
					index = owner.cardImages.size() - 1;
				}
				
				for (int i = 0; i < owner.cardFaces.size(); i++) {
					// The answer suit is skipped before each use, so with answer 1, tapped
					// position 2 and ascending order, positions 0, 1 and 3 get suits 0, 2 and 3.
					if (index == owner.answerIndex) {
						if (descending) {
							index --;
						} else {
							index++;
						}
					}
					// The tapped card keeps its answer suit and does not advance the index.
					if (i != owner.selectedPosition) {
						owner.cardFaces.get(i).setImageResource(owner.cardImages.get(index));

						if (descending) {
							index--;
						} else {
							index++;
						}
						// Each flip sets state to finished, so its end sends a finish message.
						owner.flipCard(i, owner.stateFinished);
					}
				}
				break;
			case MSG_FINISH_ROUND:
				flipCount ++;
				// With four suits, the third finish message shows the result, one for each card
				// other than the tapped one; the count is then reset for the next round.
				if (flipCount >= owner.cardImages.size() - 1) {

					if (owner.activity != null && owner.activity.active) {
						owner.activity.powerView.setText(""
								+ (owner.activity.power + owner.activity.point));
						owner.activity.scoreView.setText("积分 " + owner.activity.score);
					}
					flipCount = 0;
					owner.turnOverLayout.setVisibility(View.GONE);
					owner.resultLayout.setVisibility(View.VISIBLE);
					// Guessed here stops taps from starting a new request until showPrize sets
					// idle again.
					owner.state = owner.stateGuessed;
				}
				break;
			default:
				break;
			}
		}
	}
}
