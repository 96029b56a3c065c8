/*
 * Runs a timed tap round screen: it loads the round's state from the server, counts down to the
 * next tap window, counts the user's taps during a six-second window, submits the count, and then
 * polls for the outcome. Control goes from loadData to handleInitResponse, which starts a
 * one-second Timer that posts message 1 to the handler. When that countdown reaches zero, the
 * handler calls restartClickCycle, which opens the window through startClickWindow and queues the
 * submission through scheduleJoinRequest. Timer threads only post messages, so UI updates run on
 * the handler. The flags tapped, inClickWindow and canJoin decide which step may run next.
 */
package com.zendevo.myplay.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.zendevo.myplay.PokerApplication;
import com.zendevo.myplay.R;
import com.zendevo.myplay.api.ApiClient;
import com.zendevo.myplay.api.ErrorStringRequest;
import com.zendevo.myplay.api.ToastErrorListener;
import com.zendevo.myplay.bean.ActivityExit;
import com.zendevo.myplay.bean.CountdownBean;
import com.zendevo.myplay.bean.Detail;
import com.zendevo.myplay.bean.HallInitTypeInfo;
import com.zendevo.myplay.bean.WXUserinfo;
import com.zendevo.myplay.util.AppUiHelper;
import com.zendevo.myplay.util.DensityUtil;
import com.zendevo.myplay.util.LogUtil;
import com.zendevo.myplay.util.UserPrefs;
import com.zendevo.myplay.view.CustomProgressDialog;
import com.zendevo.myplay.wxapi.WXEntryActivity;
import com.umeng.analytics.MobclickAgent;
import com.google.gson.Gson;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstClickActivity extends BaseKillActivity {

	/**
	 * Set by the first accepted tap of a window. scheduleJoinRequest submits only while it is true
	 * and clears it when it does; startClickWindow's six-second check reloads while it is still
	 * false.
	 */
	private boolean tapped;
	/**
	 * True from startClickWindow until a six-second callback or the seventh timer run clears it.
	 * Taps count only while it is true, and onResume does not reload during it.
	 */
	private boolean inClickWindow;
	/**
	 * Set when a window opens and cleared once the join is sent, or when the window ends with no
	 * tap. The refresh icon reloads only while this is false.
	 */
	private boolean canJoin;
	/**
	 * Taps in the current window. loadData resets it, each accepted tap increments it, and the
	 * join request sends it as a string.
	 */
	private int tapCount;
	private boolean tapEnabled;
	/**
	 * Lets the onResume that follows onCreate skip loadData.
	 */
	private boolean firstResume;
	private RelativeLayout popContainer;
	/**
	 * Parsed init response. Its id goes into the join and result requests, and requestClickResult
	 * reloads instead when this is null.
	 */
	private HallInitTypeInfo initInfo;
	/**
	 * Runs of the window timer. Runs 1 to 6 post message 2, and run 7 (at about six seconds)
	 * cancels the timer.
	 */
	private int secondsElapsed;
	/**
	 * Time of the previous logged-out release, used to ignore a second login launch within 500 ms.
	 */
	private long lastTapTime;
	/**
	 * Together with joinResponseTime, this keeps at least one second between sending the join and
	 * the first result request.
	 */
	private long joinRequestTime;
	private long joinResponseTime;
	private TextView miaoTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_click_ten_min);
		setupActivity();
		clearHandlerMessages();
		checkTokenAndLoad();
		// Set after the initial setup so that the onResume which follows does not start another
		// load.
		firstResume = true;
		requestPower(true);
		noLoginText.setText("");
		setStatusView(5);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the stored token on every resume, so needLogin follows any token saved while
		// this screen was hidden.
		onTokenInvalid();
		// Reloads on return only when no tap window is open and no result is being polled, so a
		// running round is not reset.
		if (!firstResume && !inClickWindow && !resultPending) {
			CustomProgressDialog.showProgressDialog(this, "正在加载...");
			loadData();
		}
		firstResume = false;
		MobclickAgent.onPageStart("点杀");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("点杀");
	}

	@Override
	protected void onTokenInvalid() {
		loadWxToken();
		if (TextUtils.isEmpty(wxToken)) {
			MobclickAgent.onEvent(this, "click_login");
			setStatusView(0);
			needLogin = true;
		} else {
			needLogin = false;
		}
	}

	@Override
	public void loadData() {
		if (!isFinishing()) {
			CustomProgressDialog.showProgressDialog(this, "正在加载...");
		}
		tapEnabled = true;
		wxToken = UserPrefs.getString(this, "wxtoken", "");
		if (popContainer != null) {
			popContainer.removeAllViews();
		}
		// Drops queued countdown ticks and tip messages so nothing from the previous round runs
		// against the new state.
		clearHandlerMessages();
		tapCount = 0;
		roundProgressBar.setVisibility(View.VISIBLE);
		Response.Listener<String> listener = new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				handleInitResponse(response, "killInitInfo");

			}
		};
		ErrorStringRequest stringRequest = new ErrorStringRequest(Request.Method.GET, ApiClient.getInstance()
				.getUserInfoUrl(this, "https://api.example/I/?method=wl.gift.click.init"), listener,
				new ToastErrorListener(this, "kill_click_network_fail"));
		PokerApplication.getInstance().addToRequestQueue(stringRequest, pageTag);
	}

	/**
	 * Cancels any running countdown and creates a fresh Timer before parsing, so only one ticker
	 * is ever scheduled. Code "0" copies the cost and tips. Status "Y" builds the detail, sets the
	 * progress and starts the countdown, and "N" shows a stopped label. Parse exceptions are
	 * printed, and the progress dialog is hidden on every path.
	 */
	private void handleInitResponse(String response, String tag) {
		if (!TextUtils.isEmpty(response)) {
			cancelCountdown();
			countdownTimer = new Timer();
			LogUtil.log(pageTag, response, "dealData:");
			try {
				initInfo = new Gson().fromJson(response, HallInitTypeInfo.class);
				if (initInfo != null && "0".equals(initInfo.code)) {
					powerCost = initInfo.spend;
					tipList.clear();
					tipList.addAll(initInfo.tips);
					if ("Y".equals(initInfo.status)) {
						detail = new Detail();
						detail.setGiftId(initInfo.id);
						detail.setUrl("https://api.example/I/?method=wl.gift.click.detail");
						detail.setBgRes(R.drawable.dian_back);
						String clickTag = UserPrefs.getString(getApplicationContext(), "clickTag", "点杀");
						detail.setTitle(clickTag);
						// The round spans 600 seconds mapped onto 360 degrees. For example, a
						// remain_time of 300 gives (600 - 300) * 0.6 = 180, which is half the
						// circle.
						roundProgressBar.setProgress((600 - initInfo.remain_time) * 0.6f);
						countdownSeconds = initInfo.remain_time;
						countdown = new CountdownBean();
						countdown.setMiao(countdownSeconds);
						countdown.setTimeTv(timeShowText);
						restoreAlarm("clickalarm");
						clearHandlerMessages();
						// Starts immediately and repeats every second. The timer thread only posts
						// message 1, and the handler does the display work.
						countdownTimer.schedule(new TimerTask() {

							@Override
							public void run() {
								handler.sendMessage(handler.obtainMessage(1));
							}
						}, 0, 1000);
						showReadyStateIfAvailable();
					} else if ("N".equals(initInfo.status)) {
						timeShowText.setText("停售");
					}
				} else {
					Toast.makeText(this, initInfo.msg, Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(this, "服务器异常", Toast.LENGTH_LONG).show();
			MobclickAgent.onEvent(this, "kill_click_other_fail");
		}
		CustomProgressDialog.hideProgressDialog();
	}

	/**
	 * Asks the server for the round outcome using the token and round id, and reloads if no round
	 * info exists. With code 0 it shows "over" in status 3, ends polling on "Y" or "N" and keeps
	 * polling on "W". Codes -100 and -200 clear the user data and re-check the login state, and
	 * any other non-zero code reloads.
	 */
	public void requestClickResult() {
		if (initInfo != null) {
			Response.Listener<String> listener = new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					if (!TextUtils.isEmpty(response)) {
						LogUtil.log(pageTag, response, "dealResult:");
						try {
							JSONObject jsonObject = new JSONObject(response);
							int code = jsonObject.getInt("code");
							String msg = jsonObject.getString("msg");
							if (code == 0) {
								String over;
								try {
									// A response without "over" falls back to "0", so status 3 is
									// still shown.
									over = jsonObject.getString("over");
								} catch (Exception e) {
									over = "0";
								}
								if (!TextUtils.isEmpty(over)) {
									// For example, "1234567" (seven characters) is drawn at size
									// 48 and "123456" at size 54. Shorter values keep the current
									// size.
									if (over.length() > 6) {
										loginText.setTextSize(48);
									} else if (over.length() > 5) {
										loginText.setTextSize(54);
									}
									loginText.setText(over);
									setStatusView(3);
								}
								// A missing "status" throws a JSONException, which the catch below
								// prints, leaving the screen unchanged.
								String status = jsonObject.getString("status");
								if ("Y".equals(status)) {
									resultPending = false;
									Toast.makeText(getApplicationContext(), "领取成功", Toast.LENGTH_LONG).show();
									showKillResult();
								} else if ("N".equals(status)) {
									resultPending = false;
									Toast.makeText(getApplicationContext(), "领取失败", Toast.LENGTH_LONG).show();
									showKillResult();
								} else if ("W".equals(status)) {
									resultPending = true;
									// A "W" status means the result is not ready, so it is polled
									// once a second; after 16 polls, or once the user taps the
									// refresh icon, it falls back to a full reload instead of polling
									// further.
									if (refreshTapped || resultPolls >= 16) {
										if (!isFinishing()) {
											loadData();
										}
									} else {
										handler.postDelayed(new Runnable() {

											@Override
											public void run() {
												requestClickResult();
												// The counter increases only after the next request
												// is queued, and restartClickCycle sets it back to
												// zero for each new cycle.
												resultPolls++;
											}
										}, 1000);
									}
								}
							} else {
								Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
								// -100 and -200 are treated as login failures; every other error
								// code just reloads the round.
								if (code == -100 || code == -200) {
									AppUiHelper.clearUserData(FirstClickActivity.this);
									onTokenInvalid();
								} else {
									noLoginText.setText("");
									loadData();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(getApplicationContext(), "服务器异常", Toast.LENGTH_LONG).show();
						MobclickAgent.onEvent(getApplicationContext(), "kill_click_other_fail");
					}
				}
			};
			ErrorStringRequest stringRequest = new ErrorStringRequest(ApiClient.getInstance().getGiftUrl(
					FirstClickActivity.this, wxToken, initInfo.id,
					"https://api.example/I/?method=wl.gift.click.issucc"), listener, new ToastErrorListener(this,
					"kill_click_network_fail"));
			PokerApplication.getInstance().addToRequestQueue(stringRequest, pageTag);
		} else {
			loadData();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_user_pic:
			refreshTapped = true;
			// Tapping the refresh icon reloads only when no join is pending for the current window.
			if (!canJoin)
				loadData();
			break;
		case R.id.btn_back_mo:
			// Returns to the hall screen with FinishAndClearTop as the exit mode.
			openActivityWithExit(HallSecKillInitActivity.class, ActivityExit.FinishAndClearTop);
			break;
		case R.id.iv_ref:
			showRulePage(initInfo, R.drawable.dian_back);
			break;
		default:
			break;
		}
	}

	/**
	 * Cancels and clears the Timer so no ticks are posted while the activity is stopped. onStop
	 * calls it.
	 */
	private void stopTimer() {
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
		System.gc();
	}

	@SuppressLint("HandlerLeak")
	private void createHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					long miao = countdown.getMiao();
					// When the round countdown runs out, the display is reset and the tap cycle
					// begins, and this tick does no further work.
					if (miao < 1) {
						resetTimerDisplay();
						restartClickCycle();
						return;
					}
					String time = AppUiHelper.formatDuration(miao);
					// For example, miao 600 gives (600 - 600 + 1) * 0.59 = 0.59, and miao 1 gives
					// 600 * 0.59 = 354, just short of the full 360.
					roundProgressBar.setProgress((600 - miao + 1) * 0.59f);
					countdown.getTimeTv().setTextColor(Color.WHITE);
					// In the last minute, the first three characters are drawn at 18dp and
					// characters 3 to 5 at 50dp. This needs the formatted time to be at least five
					// characters long, otherwise setSpan throws.
					if (miao < 60) {
						SpannableString spanString = new SpannableString(time);
						AbsoluteSizeSpan textSizeSpan = new AbsoluteSizeSpan(DensityUtil.dip2px(
								getApplicationContext(), 18));
						spanString.setSpan(textSizeSpan, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						textSizeSpan = new AbsoluteSizeSpan(DensityUtil.dip2px(getApplicationContext(), 50));
						spanString.setSpan(textSizeSpan, 3, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						countdown.getTimeTv().setText(spanString);
					} else {
						countdown.getTimeTv().setText(time);
					}
					countdown.setMiao(miao - 1);
					break;
				case 2:
					long secondLeft = countdown.getMiao();
					// Any value above 6 is treated as 0, which resets the display without drawing
					// a window tick.
					if (secondLeft > 6) {
						secondLeft = 0;
					}
					if (secondLeft < 1) {
						resetTimerDisplay();
						return;
					}
					// For example, secondLeft 6 draws 60 degrees with the text "5''", and
					// secondLeft 1 draws 360 with the text "0''".
					roundProgressBar.setProgress((6 - secondLeft + 1) * 60f);
					countdown.getTimeTv().setTextColor(0xFF34FFFE);
					countdown.getTimeTv().setText((secondLeft - 1) + "''");
					countdown.setMiao(secondLeft - 1);
					break;
				case 3:
					// Message 3 animates the next tip and schedules message 4 three seconds later,
					// and message 4 posts 3 again. The rotation therefore runs until the handler's
					// messages are cleared. tipIndex is incremented before the modulo, so it
					// cycles through the list.
					Message tm = handler.obtainMessage(4);
					if (tipList.size() > 0) {
						tipsNextText.setText(tipList.get((++tipIndex) % (tipList.size())));
						tipsText.startAnimation(tipAnimation);
						tipsNextText.startAnimation(AnimationUtils.loadAnimation(FirstClickActivity.this,
								R.anim.hall_tip2));
					}
					handler.sendMessageDelayed(tm, 3 * 1000);
					break;
				case 4:
					handler.sendMessage(handler.obtainMessage(3));
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Shows a full circle and "00:00" in white, the state between countdowns.
	 */
	private void resetTimerDisplay() {
		countdown.getTimeTv().setTextColor(Color.WHITE);
		countdown.getTimeTv().setText("00:00");
		roundProgressBar.setProgress(360);
	}

	@Override
	public void initViews() {
		initRoundViews();
		// The Timer tasks and every delayed runnable in this class post to the handler created
		// here.
		createHandler();
		popContainer = (RelativeLayout) this.findViewById(R.id.rl);
		miaoTextView = (TextView) this.findViewById(R.id.tv_miao);
		setTextColors(getResources().getColor(R.color.waper_dian_beat));
	}

	@Override
	public void initData() {
		LogUtil.log("ccc", "initData", "");
		tapEnabled = true;
		canJoin = false;
		inClickWindow = false;
		String clickTag = UserPrefs.getString(getApplicationContext(), "clickTag", "点杀");
		setTitleBarOptions(clickTag, View.GONE, R.drawable.refresh_click_style, R.drawable.btn_help_style, false);
		showAd();
		roundProgressBar.setColors(new int[] { 0xFFFF2FCC, 0xFF4F32FF });
		initTipViews(0xFFE2A5FF);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Binds the alarm checkbox to the key "clickalarm", the same key handleInitResponse
			// passes to restoreAlarm. It runs each time the window regains focus.
			setupAlarmCheckBox("clickalarm", (CheckBox) findViewById(R.id.cb_alarm_select));
		}
	}

	/**
	 * Chooses the label, span split and background for a state. The first spanTextLength
	 * characters are drawn at 32dp and the rest at 12dp. Any other state value falls through with
	 * an empty label and the default background. spanTextLength must not exceed the label length,
	 * or setSpan throws.
	 */
	private void setStatusView(int status) {
		int bg = R.drawable.warper_dian;
		String clickString = "";
		int spanTextLength = 0;
		secondImage.setVisibility(View.VISIBLE);
		noLoginText.setVisibility(View.VISIBLE);
		noLoginText.setTextColor(getResources().getColor(R.color.waper_dian));
		miaoTextView.setVisibility(View.VISIBLE);
		miaoTextView.setTextColor(getResources().getColor(R.color.waper_dian));
		beatPeopleView.setVisibility(View.GONE);
		switch (status) {
		case 0:// 未登录
			clickString = getResources().getString(R.string.not_login_dian);
			// Only the first three characters of the login prompt are drawn large.
			spanTextLength = 3;
			miaoTextView.setVisibility(View.GONE);
			break;
		case 1:// 准备开始
			clickString = getResources().getString(R.string.wraper_ready_start);
			spanTextLength = clickString.length();
			noLoginText.setTextColor(Color.WHITE);
			secondImage.setVisibility(View.GONE);
			miaoTextView.setTextColor(getResources().getColor(R.color.waper_dian_mo));
			bg = R.drawable.warpe_start_bg;
			break;
		case 2:// 点击中
			clickString = "";
			spanTextLength = 0;
			noLoginText.setVisibility(View.GONE);
			break;
		case 3:
			beatPeopleView.setVisibility(View.VISIBLE);
			noLoginText.setVisibility(View.GONE);
			miaoTextView.setVisibility(View.GONE);
			clickString = "";
			spanTextLength = 0;
			break;
		case 4:// 本期统计中
			clickString = getResources().getString(R.string.warpe_dian_tongji);
			spanTextLength = 4;
			miaoTextView.setVisibility(View.GONE);
			bg = R.drawable.warpe_start_bg;
			break;
		case 5:// 初始加载中
			clickString = "";
			spanTextLength = 0;
			break;
		}

		secondImageBackground.setImageResource(bg);
		SpannableStringBuilder builder = new SpannableStringBuilder(clickString);
		AbsoluteSizeSpan textSizeSpan = new AbsoluteSizeSpan(DensityUtil.dip2px(getApplicationContext(), 32));
		builder.setSpan(textSizeSpan, 0, spanTextLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		textSizeSpan = new AbsoluteSizeSpan(DensityUtil.dip2px(getApplicationContext(), 12));
		builder.setSpan(textSizeSpan, spanTextLength, clickString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		noLoginText.setText(builder);
	}

	private void showReadyStateIfAvailable() {
		// The ready state is shown only for a non-negative countdown and a logged-in user.
		// Otherwise the current view is kept.
		if (countdownSeconds >= 0) {
			if (!isNotLoggedIn()) {
				setStatusView(1);
			}
		}
	}

	@Override
	public void initListeners() {
		LogUtil.log("ccc", "setClickListener", "");
		secondImage.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					miaoTextView.setTextColor(getResources().getColor(R.color.waper_dian_mo));
					noLoginText.setTextColor(getResources().getColor(R.color.waper_dian_mo));
					break;
				case MotionEvent.ACTION_UP:
					miaoTextView.setTextColor(getResources().getColor(R.color.waper_dian));
					noLoginText.setTextColor(getResources().getColor(R.color.waper_dian));
					LogUtil.log("ccc", "ivMiao", "");
					if (needLogin) {
						MobclickAgent.onEvent(FirstClickActivity.this, "kill_login");
						long currentTimeMillis = System.currentTimeMillis();
						loadWxToken();
						if (TextUtils.isEmpty(wxToken)) {
							// A release within 500 ms of the previous logged-out release does not
							// open the login screen again. lastTapTime updates on every logged-out
							// release.
							if (currentTimeMillis - lastTapTime > 500) {
								Bundle bundle = new Bundle();
								bundle.putInt("typeWaper", 2);
								openActivityWithBundleExitFlag(WXEntryActivity.class, bundle, true,
										ActivityExit.DisFinishNotClearTop, true);
							}
						}
						lastTapTime = currentTimeMillis;
					} else {
						if (inClickWindow && tapEnabled) {
							tapEnabled = false;
							MobclickAgent.onEvent(FirstClickActivity.this, "kill_click");
							tapped = true;
							// Each accepted tap queues its own six-second clear of inClickWindow.
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									inClickWindow = false;
								}
							}, 6000);
							final TextView popView = new TextView(FirstClickActivity.this);
							popView.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dip2px(FirstClickActivity.this,
									80), DensityUtil.dip2px(FirstClickActivity.this, 105)));
							// The count is incremented before display, so the third tap shows
							// "+3".
							popView.setText("+" + (++tapCount));
							popView.setTextColor(0xFF34FFFE);
							popView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.pop_text_size));
							popView.setGravity(Gravity.CENTER);
							popView.startAnimation(AnimationUtils.loadAnimation(FirstClickActivity.this,
									R.anim.bottom_push_up_in));
							popContainer.addView(popView);
							tapEnabled = true;
						}
					}
					break;
				default:
					break;
				}
				return true;
			}
		});
	}

	/**
	 * Called when the round countdown reaches zero. A logged-in user gets a tap window plus a
	 * delayed submission, and anyone else gets a reload.
	 */
	public void restartClickCycle() {
		resultPolls = 0;
		if (!needLogin) {
			startClickWindow();
			scheduleJoinRequest();
		} else {
			loadData();
		}
	}

	private void scheduleJoinRequest() {
		// Fires after six seconds, the length of the window. It submits only if the window was
		// opened (canJoin) and tapped, and it clears both flags before sending so a later run
		// cannot resend.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				clearHandlerMessages();
				if (canJoin && tapped) {
					tapped = false;
					joinRequestTime = System.currentTimeMillis();
					canJoin = false;
					ErrorStringRequest stringRequest = new ErrorStringRequest(ApiClient.getInstance().getGiftTimesUrl(
							getApplicationContext(), wxToken, initInfo.id, Integer.toString(tapCount),
							"https://api.example/I/?method=wl.gift.click.join"), new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							LogUtil.log(pageTag, response, "onThreeCommit:");
							joinResponseTime = System.currentTimeMillis();
							if (!TextUtils.isEmpty(response)) {
								try {
									JSONObject jsonObject = new JSONObject(response);
									int code = jsonObject.getInt("code");
									String msg = jsonObject.getString("msg");
									if (code == 0) {
										String status = jsonObject.getString("status");
										if ("Y".equals(status)) {
											// Counts successful joins in preferences under
											// "adsJoinCount".
											int adsJoinCount = UserPrefs.getInt(getApplicationContext(),
													"adsJoinCount", 0);
											UserPrefs.putInt(getApplicationContext(), "adsJoinCount",
													++adsJoinCount);
											Toast.makeText(getApplicationContext(), "参与成功", Toast.LENGTH_LONG).show();
											consumePower();
											setStatusView(4);
											refreshTapped = false;
											// Keeps at least one second between sending the join
											// and asking for the result. For example, a response
											// after 300 ms waits another 700 ms.
											if (joinResponseTime - joinRequestTime > 1000) {
												requestClickResult();
											} else {
												handler.postDelayed(new Runnable() {

													@Override
													public void run() {
														requestClickResult();
													}
												}, 1000 - (joinResponseTime - joinRequestTime));
											}
										} else {
											Toast.makeText(getApplicationContext(), "参与失败", Toast.LENGTH_LONG).show();
											loadData();
										}
									} else {
										Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
										if (code == -100 || code == -200) {
											AppUiHelper.clearUserData(FirstClickActivity.this);
											onTokenInvalid();
										} else {
											loadData();
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								Toast.makeText(getApplicationContext(), "服务器异常", Toast.LENGTH_LONG).show();
							}
						}
					}, new ToastErrorListener(FirstClickActivity.this, "kill_click_network_fail"));
					PokerApplication.getInstance().addToRequestQueue(stringRequest, pageTag);
				}
			}
		}, 6000);
	}

	/**
	 * Opens the six-second window. A callback after six seconds reloads if no tap happened. The
	 * countdown is set to 6 and a new one-second Timer posts message 2, cancelling itself on its
	 * seventh run.
	 */
	private void startClickWindow() {
		MobclickAgent.onEvent(this, "kill_click");
		if (!needLogin) {
			noLoginText.setText("");
		}
		setStatusView(2);
		inClickWindow = true;
		canJoin = true;// 开始计算可以点击的次数
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!tapped) {
					loadData();
					canJoin = false;
				}
				inClickWindow = false;
			}
		}, 6000);
		countdown.setMiao(6);
		// Cleared after setMiao(6), so only the new window's ticks reach the handler.
		clearHandlerMessages();
		secondsElapsed = 0;
		cancelCountdown();
		countdownTimer = new Timer();
		countdownTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				if (++secondsElapsed > 6) {
					cancelCountdown();
					inClickWindow = false;
					return;
				}
				handler.sendMessage(handler.obtainMessage(2));
			}
		}, 0, 1000);
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopTimer();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && resultCode == 300) {
			WXUserinfo wxUserinfo = (WXUserinfo) UserPrefs.getObject(getApplicationContext(), "wxUserinfos");
			if (wxUserinfo != null) {
				points = Integer.parseInt(wxUserinfo.getPoint());
				power = Integer.parseInt(wxUserinfo.getPower());
				powerText.setText(Integer.toString(points + power));
			}
		}
	}
}
