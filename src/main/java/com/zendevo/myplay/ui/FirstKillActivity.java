/*
 * Runs one timed grab round on a single screen. loadData fetches the round's init data, and
 * handleInitResponse parses it. When the status is "Y", handleInitResponse starts a Timer that
 * posts message 1 to the handler each second; the handler counts the remaining seconds down and
 * redraws the ring and the time text. At zero, openClickWindow opens a one-second window in which
 * a touch on secondImage sends at most one join request. A successful join triggers
 * queryKillResult no sooner than one second after the tap, and it repeats while the server answers
 * "W". The flags joinPending, inClickWindow and tapRecorded are shared by the touch listener, the
 * handler and the delayed runnables, and they gate that window. Without a stored token the page
 * shows its login state, and a tap opens WXEntryActivity instead.
 */
package com.zendevo.myplay.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.Gson;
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

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class FirstKillActivity extends BaseKillActivity {
	/**
	 * Shown or hidden by showState and darkened while secondImage is pressed.
	 */
	private TextView miaoText;
	private HallInitTypeInfo initInfo;
	/**
	 * Set when the join response arrives and compared with tapStartTime to size the delay before
	 * the first result query.
	 */
	private long joinResponseTime;
	private long tapStartTime;// 点击抢的时间，与参与请求返回的时间做对比
	/**
	 * Set by a tap inside the click window and read by openClickWindow's closing runnable to
	 * decide whether to reload; onResume clears it.
	 */
	private boolean tapRecorded;// 记录一次点击的响应
	/**
	 * Set only by openClickWindow and cleared by the first tap or when the window closes, so each
	 * window sends at most one join request.
	 */
	private boolean joinPending;// 记录第1次参与
	private boolean inClickWindow;
	/**
	 * Keeps the first onResume after onCreate from calling loadData; later resumes reload unless a
	 * click window or a pending result is in progress.
	 */
	private boolean firstResume;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_kill_ten_min);
		setupActivity();
		clearHandlerMessages();
		checkTokenAndLoad();
		firstResume = true;
		requestPower(true);
		// 5 matches no case in showState, so the message is empty (start 0, spans 0..0),
		// beatPeopleView is hidden and the default background is used.
		showState(5);
	}

	@Override
	protected void onResume() {
		// Runs before the reload check so that needLogin and wxToken match the stored token when
		// the page returns.
		onTokenInvalid();
		if (!firstResume && !inClickWindow && !resultPending) {
			loadData();
		}
		firstResume = false;
		tapRecorded = false;
		MobclickAgent.onPageStart("秒杀");
		super.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			CheckBox cbAlarmSelect = (CheckBox) findViewById(R.id.cb_alarm_select);
			setupAlarmCheckBox("killalarm", cbAlarmSelect);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("秒杀");
	}

	@Override
	protected void onTokenInvalid() {
		loadWxToken();
		// An empty token puts the page into state 0 and sets needLogin, which makes a tap on
		// secondImage open the login screen instead of joining.
		if (TextUtils.isEmpty(wxToken)) {
			MobclickAgent.onEvent(this, "kill_login");
			showState(0);
			needLogin = true;
		} else {
			needLogin = false;
		}
	}

	@Override
	public void loadData() {
		// The dialog is skipped while finishing, but the request is still queued.
		if (!isFinishing()) {
			CustomProgressDialog.showProgressDialog(this, "正在加载...");
		}
		// Re-read on every load so a token saved by the login screen is picked up.
		wxToken = UserPrefs.getString(getApplicationContext(), "wxtoken", "");
		roundProgressBar.setVisibility(View.VISIBLE);
		// new 初始化倒计时
		ErrorStringRequest reqData = new ErrorStringRequest(ApiClient.getInstance().getUserInfoUrl(getApplicationContext(),
				"https://api.example/I/?method=wl.gift.second.init"), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				handleInitResponse(response, "killInitInfo");
			}
		}, new ToastErrorListener(this, "kill_second_network_fail"));
		PokerApplication.getInstance().addToRequestQueue(reqData, pageTag);
	}

	private void handleInitResponse(String response, String tag) {
		if (!TextUtils.isEmpty(response)) {
			// The old timer is stopped before a new one is made, so only one ticker posts message
			// 1 at a time.
			cancelCountdown();
			countdownTimer = new Timer();
			LogUtil.log(pageTag, response, "dealData:");
			Gson gson = new Gson();
			try {
				initInfo = gson.fromJson(response, HallInitTypeInfo.class);
				LogUtil.log("ccc", initInfo.code);
				LogUtil.log("ccc", initInfo.toString());
				if (initInfo != null && "0".equals(initInfo.code)) {
					powerCost = initInfo.spend;
					tipList.clear();
					tipList.addAll(initInfo.tips);
					if ("Y".equals(initInfo.status)) {
						detail = new Detail();
						detail.setGiftId(initInfo.id);
						detail.setUrl("https://api.example/I/?method=wl.gift.second.detail");
						String tagTitle = UserPrefs.getString(getApplicationContext(), "secondTag",
								"秒杀");
						detail.setTitle(tagTitle);
						detail.setBgRes(R.drawable.miao_back);
						// The ring fills with elapsed time out of 600 seconds; for example,
						// remain_time 300 gives (600 - 300) * 0.6 = 180, half of the 360 drawn at
						// zero.
						roundProgressBar.setProgress((600L - initInfo.remain_time) * 0.6f);
						countdownSeconds = initInfo.remain_time;
						countdown = new CountdownBean();
						countdown.setMiao(countdownSeconds);
						countdown.setTimeTv(timeShowText);
						restoreAlarm("killalarm");
						clearHandlerMessages();
						// The first tick fires at once and then every 1000 ms on the Timer thread;
						// it only sends a message, so all view updates run in the handler.
						countdownTimer.schedule(new TimerTask() {

							@Override
							public void run() {
								handler.sendMessage(handler.obtainMessage(1));
							}
						}, 0, 1000);
						// Shows the ready state only for a logged-in user with more than a minute
						// left.
						showReadyIfNeeded();
					} else if ("N".equals(initInfo.status)) {
						timeShowText.setText("停售");
					}
				} else {
					Toast.makeText(getApplicationContext(), initInfo.msg, Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(getApplicationContext(), "服务器异常", Toast.LENGTH_LONG).show();
			MobclickAgent.onEvent(this, "kill_second_other_fail");
		}
		CustomProgressDialog.hideProgressDialog();
	}

	/**
	 * Asks the server whether this round's grab succeeded; with no init data yet, it reloads the
	 * round instead.
	 */
	public void queryKillResult() {
		if (initInfo != null) {
			ErrorStringRequest reqData = new ErrorStringRequest(ApiClient.getInstance().getGiftUrl(getApplicationContext(), wxToken, initInfo.id, "https://api.example/I/?method=wl.gift.second.issucc"), new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					if (!TextUtils.isEmpty(response)) {
						LogUtil.log(pageTag, response, "dealResult:");
						try {
							JSONObject jsonObject = new JSONObject(response);
							String code = jsonObject.getString("code");
							String msg = jsonObject.getString("msg");
							if ("0".equals(code)) {
								// A missing "over" field falls back to "0", so the beaten-count
								// state is still shown.
								String beatPeoples = "0";
								try {
									beatPeoples = jsonObject.getString("over");
								} catch (Exception e) {
									beatPeoples = "0";
								}
								if (!TextUtils.isEmpty(beatPeoples)) {
									// Seven or more characters (for example "1234567") get size
									// 48, exactly six get 54, and shorter counts keep the current
									// size.
									if (beatPeoples.length() > 6) {// 人数超过6位，字体小
										loginText.setTextSize(48);
									} else if (beatPeoples.length() > 5) {
										loginText.setTextSize(54);
									}
									loginText.setText(beatPeoples);
									showState(3);
								}
								String status = jsonObject.getString("status");
								// "Y" and "N" are final: both clear resultPending, so onResume may
								// reload again, and both show the result.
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
									// "W" means the outcome is still pending: the query is retried
									// once a second, and after 16 retries (resultPolls counts
									// them, reset to 0 in openClickWindow) or once the user has
									// tapped the refresh icon, it gives up and reloads the round
									// instead.
									if (refreshTapped || resultPolls >= 16) {// 总共延时16秒
										if (!isFinishing()) {
											loadData();
										}
									} else {
										handler.postDelayed(new Runnable() {
											@Override
											public void run() {
												queryKillResult();
												resultPolls += 1;
											}
										}, 1000);
									}
								}
							} else {
								Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
								// Codes -100 and -200 wipe the stored user and re-run the token
								// check, which switches the page to its login state; other error
								// codes reload the round.
								if ("-100".equals(code) || "-200".equals(code)) {
									AppUiHelper.clearUserData(FirstKillActivity.this);
									onTokenInvalid();
								} else {
									noLoginText.setText("");
									loadData();
								}
							}
						} catch (JSONException e) {
						}
					} else {
						Toast.makeText(getApplicationContext(), "服务器异常", Toast.LENGTH_LONG).show();
						MobclickAgent.onEvent(getApplicationContext(), "kill_second_other_fail");
					}
				}
			}, new ToastErrorListener(this, "kill_second_network_fail"));
			PokerApplication.getInstance().addToRequestQueue(reqData, pageTag);
		} else {
			loadData();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Marks a manual refresh, which also makes a pending "W" poll stop and reload; the reload
		// is skipped during the click window.
		case R.id.iv_user_pic:
			refreshTapped = true;
			if (!inClickWindow) {
				loadData();
			}
			break;
		case R.id.btn_back_mo:
			openActivityWithExit(HallSecKillInitActivity.class, ActivityExit.FinishAndClearTop);
			break;
		case R.id.iv_ref:
			showRulePage(initInfo, R.drawable.miao_back);
			break;
		}
	}

	/**
	 * Message 1 is the once-a-second countdown tick; messages 3 and 4 bounce between each other to
	 * rotate the tips indefinitely.
	 */
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// miao holds the seconds still to show; it is decremented at the end of each
					// tick, so the display and the stored value stay one step apart.
					long miao = countdown.getMiao();
					if (miao < 1) {
						// At zero the ring is drawn full, the one-second click window opens and
						// the timer is stopped so no further ticks arrive.
						countdown.getTimeTv().setText("00:00");
						roundProgressBar.setProgress(360);
						openClickWindow();
						cancelCountdown();
					} else {
						// For example, miao 300 gives (600 - 300 + 1) * 0.59 = 177.59.
						roundProgressBar.setProgress((600 - miao + 1) * 0.59f);
						String time = AppUiHelper.formatDuration(miao);
						if (miao < 60) {
							if (!isNotLoggedIn()) {
								// Matching only 59 switches to the last-minute state once per
								// round; logged-out users keep the login state.
								if (miao == 59) {
									showState(2);
								}
							}
							SpannableStringBuilder spannableString = new SpannableStringBuilder(time);
							// The spans cover indices 0–3 at 18dp and 3–5 at 50dp, so the
							// formatted time must be at least five characters long.
							spannableString.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(getApplicationContext(), 18)), 0, 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
							spannableString.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(getApplicationContext(), 50)), 3, 5, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
							countdown.getTimeTv().setText(spannableString);
						} else {
							countdown.getTimeTv().setText(time);
						}
						countdown.setMiao(miao-1);
					}
					break;
				case 3: // 开始循环的显示和隐藏活动内容
					// Each message 3 shows the next tip and queues message 4 after 3 seconds (1
					// second when there are no tips); message 4 sends 3 again at once, closing the
					// loop.
					Message msg2 = handler.obtainMessage(4);
					if (tipList.size() > 0) {
						// tipIndex is incremented before use and wrapped by the list size, so
						// the tips cycle in order.
						tipsNextText.setText(tipList.get(++tipIndex % tipList.size()));
						tipsText.startAnimation(tipAnimation);
						tipsNextText.startAnimation(AnimationUtils.loadAnimation(FirstKillActivity.this, R.anim.hall_tip2));
						handler.sendMessageDelayed(msg2, 3000);
					} else {
						handler.sendMessageDelayed(msg2, 1000);
					}
					break;
				case 4:
					handler.sendMessage(handler.obtainMessage(3));
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	@Override
	public void initViews() {
		initRoundViews();
		initHandler();
		miaoText = (TextView) findViewById(R.id.tv_miao);
		setTextColors(getResources().getColor(R.color.waper_miao));
	}

	@Override
	public void initData() {
		// Both flags start cleared, so taps do nothing until the first countdown reaches zero.
		joinPending = false;
		inClickWindow = false;
		setTitleBarOptions(UserPrefs.getString(getApplicationContext(), "secondTag", "秒杀"), View.GONE, R.drawable.refresh_click_style, R.drawable.btn_help_style, false);
		showAd();
		initTipViews(0xFFA4CCFF);
		tipHeadLayout.setBackgroundColor(0x512787FF);
		roundProgressBar.setColors(new int[] { 0xFFFFBE4B, 0xFFFF6382, 0xFFC9001A });
	}

	/**
	 * 秒杀页面的显示状态
	 * 
	 * @param state
	 *            0:未登录 1:准备开始 2:最后一分钟倒计时 3:显示打败多少用户 4:统计中 其他:不显示文字
	 */
	private void showState(int state) {
		// Visibility and colors are reset on every call, so nothing from the previous state
		// carries over into the next one.
		String msgStr = "";
		int start = 0;
		int background = R.drawable.warper_miao;
		secondImage.setVisibility(View.VISIBLE);
		noLoginText.setVisibility(View.VISIBLE);
		noLoginText.setTextColor(getResources().getColor(R.color.waper_miao));
		miaoText.setVisibility(View.VISIBLE);
		miaoText.setTextColor(getResources().getColor(R.color.waper_miao));
		beatPeopleView.setVisibility(View.GONE);
		Resources res = getResources();
		switch (state) {
		case 0:
			msgStr = res.getString(R.string.not_login_miao);
			start = 3;
			miaoText.setVisibility(View.GONE);
			break;
		case 1:
			msgStr = res.getString(R.string.wraper_ready_start);
			// start equals the whole length, so the entire ready message is drawn at 32dp.
			start = msgStr.length();
			noLoginText.setTextColor(Color.WHITE);
			secondImage.setVisibility(View.GONE);
			miaoText.setTextColor(getResources().getColor(R.color.waper_miao_mo));
			background = R.drawable.warpe_start_bg;
			break;
		case 2:
			noLoginText.setVisibility(View.GONE);
			break;
		case 3:
			beatPeopleView.setVisibility(View.VISIBLE);
			noLoginText.setVisibility(View.GONE);
			miaoText.setVisibility(View.GONE);
			break;
		case 4:
			msgStr = res.getString(R.string.warpe_miao_tongji);
			start = 4;
			miaoText.setVisibility(View.GONE);
			background = R.drawable.warpe_start_bg;
			break;
		}
		secondImageBackground.setImageResource(background);
		SpannableStringBuilder spannableString = new SpannableStringBuilder(msgStr);
		// The first start characters are drawn at 32dp and the rest at 12dp; states 2 and 3 pass
		// an empty string, so nothing is shown.
		spannableString.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(getApplicationContext(), 32)), 0, start, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		spannableString.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(getApplicationContext(), 12)), start, msgStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		noLoginText.setText(spannableString);
	}

	private void showReadyIfNeeded() {
		// Restricted to more than 60 seconds because the handler switches to state 2 at 59.
		if (!needLogin && countdownSeconds > 60) {
			showState(1);
		}
	}

	@Override
	public void initListeners() {
		// The listener returns true, so it consumes every event; press darkens both texts and
		// release restores them and acts.
		secondImage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					miaoText.setTextColor(getResources().getColor(R.color.waper_miao_mo));
					noLoginText.setTextColor(getResources().getColor(R.color.waper_miao_mo));
					break;
				case MotionEvent.ACTION_UP:
					miaoText.setTextColor(getResources().getColor(R.color.waper_miao));
					noLoginText.setTextColor(getResources().getColor(R.color.waper_miao));
					if (!needLogin) {
						MobclickAgent.onEvent(getApplicationContext(), "kill_second");
						// Taps only count while inClickWindow is set, which happens for the
						// 1-second window opened by openClickWindow when the countdown reaches zero;
						// taps at any other time only fire the analytics event.
						if (inClickWindow) {
							tapStartTime = System.currentTimeMillis();
							tapRecorded = true;
							// 1秒后关闭本轮点击
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									inClickWindow = false;
								}
							}, 1000);
							if (joinPending) {
								// Cleared before the request is sent, so further taps in the same
								// window send no second join.
								joinPending = false;
								ErrorStringRequest reqData = new ErrorStringRequest(ApiClient.getInstance().getGiftTimesUrl(getApplicationContext(), wxToken, initInfo.id, "", "https://api.example/I/?method=wl.gift.second.join"), new Response.Listener<String>() {
									@Override
									public void onResponse(String response) {
										LogUtil.log(pageTag, response, "iv_miao_click:");
										joinResponseTime = System.currentTimeMillis();
										if (!TextUtils.isEmpty(response)) {
											try {
												JSONObject jsonObject = new JSONObject(response);
												String code = jsonObject.getString("code");
												String msg = jsonObject.getString("msg");
												if ("0".equals(code)) {
													String status = jsonObject.getString("status");
													if ("Y".equals(status)) {
														int joinCount = UserPrefs.getInt(
																getApplicationContext(), "adsJoinCount", 0);
														// Counts successful joins in stored preferences.
														UserPrefs.putInt(getApplicationContext(), "adsJoinCount", joinCount + 1);
														Toast.makeText(getApplicationContext(), "参与成功", Toast.LENGTH_LONG).show();
														consumePower();
														showState(4);
														// Cleared so that result polling after this join is
														// not cut short by an earlier refresh tap.
														refreshTapped = false;
														// The first query waits until one second after the
														// tap; for example, a response 300 ms after the tap
														// is followed by a query after 1000 - 300 = 700 ms,
														// and anything slower than a second queries at once.
														if (joinResponseTime - tapStartTime > 1000) {
															queryKillResult();
														} else {
															handler.postDelayed(new Runnable() {
																@Override
																public void run() {
																	queryKillResult();
																}
															}, 1000-(joinResponseTime-tapStartTime));
														}
													} else {
														Toast.makeText(getApplicationContext(), "参与失败", Toast.LENGTH_LONG).show();
														loadData();
													}
												} else {
													Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
													if ("-100".equals(code) || "-200".equals(code)) {
														AppUiHelper.clearUserData(FirstKillActivity.this);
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
								}, new ToastErrorListener(FirstKillActivity.this, "kill_second_network_fail"));
								PokerApplication.getInstance().addToRequestQueue(reqData, pageTag);
							}
						}
					} else {
						MobclickAgent.onEvent(getApplicationContext(), "kill_login");
						long time = System.currentTimeMillis();
						// lastActiveTime is updated on every release, so a release within 500 ms
						// of the previous one does not open the login screen again.
						if (time - lastActiveTime > 500) {
							Bundle bundle = new Bundle();
							bundle.putInt("typeWaper", 1);
							openActivityWithBundleExitFlag(WXEntryActivity.class, bundle, true, ActivityExit.DisFinishNotClearTop, true);
						}
						lastActiveTime = time;
					}
					break;
				}
				return true;
			}
		});
	}

	/**
	 * 倒计时结束后开放1秒的点击时间
	 */
	public void openClickWindow() {
		// Resets the "W" poll counter and hides the ring. After one second with no tap the round
		// is reloaded, and all three window flags are cleared either way.
		MobclickAgent.onEvent(this, "kill_second");
		resultPolls = 0;
		inClickWindow = true;
		joinPending = true;
		roundProgressBar.setVisibility(View.GONE);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!tapRecorded) {
					loadData();
				}
				tapRecorded = false;
				inClickWindow = false;
				joinPending = false;
			}
		}, 1000);
	}

	public void onTick(long millisUntilFinished) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 100 returning result 300 is handled. The stored points and power are parsed
		// with Integer.parseInt, which throws on text that is not a number, and their sum is
		// shown.
		if (requestCode == 100 && resultCode == 300) {
			WXUserinfo userinfo = (WXUserinfo) UserPrefs.getObject(getApplicationContext(), "wxUserinfos");
			if (userinfo != null) {
				points = Integer.parseInt(userinfo.getPoint());
				power = Integer.parseInt(userinfo.getPower());
				powerText.setText(Integer.toString(points + power));
			}
		}
	}
	
	/**
	 * Cancelling and nulling the timer on stop keeps ticks from being posted while the page is
	 * hidden; a later resume can reload and schedule a new timer.
	 */
	private void stopTimer() {
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
		System.gc();
	}
	@Override
	protected void onStop() {
		super.onStop();
		stopTimer();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the alarm popup so it does not outlive the activity.
		dismissAlarmPopup();
		System.gc();
	}
}
