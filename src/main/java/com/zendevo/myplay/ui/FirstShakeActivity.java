/*
 * Runs a timed shake round: it loads the round state from a server, counts down to the start,
 * counts phone shakes for six seconds, submits the count, then polls until the server gives a
 * result. loadData starts each cycle, and its response in handleInitResponse arms a one-second
 * Timer that posts message 1 to the handler. When that countdown reaches zero, startShakeRound
 * starts the six-second shake window, the sensor listener and the delayed join request. The flags
 * shaking, shakeHit and resultPending are shared between the UI, handler callbacks and lifecycle
 * methods, and they decide whether a resume or tap may reload and so interrupt a round.
 */
package com.zendevo.myplay.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.zendevo.myplay.sensor.ShakeSensorManager;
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

public class FirstShakeActivity extends BaseKillActivity {
	/**
	 * Sensor wrapper that is started only during a shake window, stopped after each detected
	 * shake, and restarted 40 ms later while shakeHit holds.
	 */
	private ShakeSensorManager shakeSensor;
	/**
	 * Parsed init response; its id is sent with the join and result requests, so queryJoinResult
	 * reloads instead of querying while it is null.
	 */
	private HallInitTypeInfo initInfo;
	private RelativeLayout popupContainer;
	private Vibrator vibrator;
	/**
	 * True from the start of the shake window until the join step or the no-shake timeout clears
	 * it; while set, resume and refresh taps do not reload.
	 */
	private boolean shaking;
	/**
	 * Shakes counted in the current round, reset by loadData and sent as the join count.
	 */
	private int shakeCount;
	/**
	 * Set by the first detected shake; submitShakeJoin sends a join only when this and shaking are
	 * both true.
	 */
	private boolean shakeHit;
	/**
	 * Time the join request is queued; with shakeEndTime it keeps at least one second between the
	 * join reply and the first result query.
	 */
	private long shakeStartTime;
	private long shakeEndTime;

	/**
	 * Lets onResume skip the reload on the first resume after onCreate.
	 */
	private boolean firstResume;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The vibrator and sensor are created before super.onCreate, so they exist before any
		// base-class setup that runs there.
		vibrator = (Vibrator) this.getApplication().getSystemService(VIBRATOR_SERVICE);
		// 传感器设置
		shakeSensor = new ShakeSensorManager(this);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_shake_ten_min);
		setupActivity();
		clearHandlerMessages();
		checkTokenAndLoad();
		firstResume = true;

		requestPower(true);
		
		noLoginText.setText("");
		showStateView(5);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		onTokenInvalid();
		
		// Resume reloads only after the first resume, and not during a shake window or while a
		// result is still being polled, so those flows are not cut short.
		if (!firstResume && !shaking && !resultPending) {
			loadData();
		}
		firstResume = false;
		MobclickAgent.onPageStart("摇杀");
		super.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			setupAlarmCheckBox("shakealarm", (CheckBox) findViewById(R.id.cb_alarm_select));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("摇杀");
	}

	@Override
	protected void onTokenInvalid() {

		// Login is decided only by whether a stored token is empty; an empty token switches to the
		// login prompt (state 0) and sets needLogin, which blocks the ready view and the shake
		// round.
		loadWxToken();
		if (TextUtils.isEmpty(wxToken)) {
			MobclickAgent.onEvent(this, "kill_login");
			showStateView(0);
			needLogin = true;
		} else {
			needLogin = false;
		}
		
		
	}
	
	

	@Override
	public void loadData() {
		if (!this.isFinishing()) {
			CustomProgressDialog.showProgressDialog(this, "正在加载...");
		}
		// A reload ends any shake window, clears the "+n" popups and stops vibration before the
		// new init request is sent.
		shaking = false;
		if (popupContainer != null) {
			popupContainer.removeAllViews();
		}
		if (vibrator != null) {
			vibrator.cancel();
		}
		// 加载必要的数据
		wxToken = UserPrefs.getString(getApplicationContext(), "wxtoken", "");

		if (popupContainer != null) {
			popupContainer.removeAllViews();
		}

		clearHandlerMessages();
		// 摇了的次数
		shakeCount = 0;
		roundProgressBar.setVisibility(View.VISIBLE);
		// The init reply is handled in handleInitResponse; network errors go to the toast error
		// listener instead.
		ErrorStringRequest request = new ErrorStringRequest(ApiClient.getInstance().getUserInfoUrl(getApplicationContext(), "https://happy.example/I/?method=wl.gift.shake.init"),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String data) {
						handleInitResponse(data, "killInitInfo");
					}
				}, new ToastErrorListener(this, "kill_shake_network_fail"));
		PokerApplication.getInstance().addToRequestQueue(request, pageTag);
	}

	private void resetShakeState() {
		if (popupContainer != null) {
			popupContainer.removeAllViews();
		}
		if (shakeSensor != null) {
			shakeSensor.stop();
		}
	}

	private void handleInitResponse(String initInfoStr, String logTag) {
		if (!TextUtils.isEmpty(initInfoStr)) {
			// The old countdown is cancelled and a fresh Timer made for every non-empty reply, so
			// two per-second tick streams never run at once.
			cancelCountdown();
			countdownTimer = new Timer();
			LogUtil.log(pageTag, initInfoStr, "dealData:");
			try {
				Gson gson = new Gson();
				initInfo = gson.fromJson(initInfoStr, HallInitTypeInfo.class);
				// Only code "0" is used; status "Y" arms the countdown, "N" shows the stop-sale
				// text, and any other status leaves the view unchanged.
				if (initInfo != null && "0".equals(initInfo.code)) {
					powerCost = initInfo.spend;
					tipList.clear();
					tipList.addAll(initInfo.tips);
					if ("Y".equals(initInfo.status)) {
						detail = new Detail();
						detail.setGiftId(initInfo.id);
						detail.setUrl("https://happy.example/I/?method=wl.gift.shake.detail");
						detail.setBgRes(R.drawable.shake_back);
						// 从缓存获取 shakeTag
						String shakeTitle = UserPrefs.getString(getApplicationContext(), "shakeTag", "摇杀");
						detail.setTitle(shakeTitle);
						
						// The ring is scaled so that 600 seconds left gives 0 and each elapsed
						// second adds 0.6; for example remain_time 300 gives (600 - 300) * 0.6 =
						// 180.
						roundProgressBar.setProgress((600 - initInfo.remain_time) * 0.6f);
						

						// 倒计时赋值 初始化 倒计时
						countdownSeconds = initInfo.remain_time;
						countdown = new CountdownBean();
						countdown.setMiao(countdownSeconds);
						countdown.setTimeTv(timeShowText);
						// 设置checkbox状态
						restoreAlarm("shakealarm");
						
						
					
						clearHandlerMessages();
						// Posts message 1 now and then once a second; each message shows one
						// countdown second and lowers the stored seconds by one.
						countdownTimer.schedule(new TimerTask() {
							public void run() {
								handler.sendMessage(handler.obtainMessage(1));
							}
						}, 0, 1000);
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
			MobclickAgent.onEvent(this, "kill_shake_other_fail");
		}
		CustomProgressDialog.hideProgressDialog();
	}

	/* 查询生效状态 */
	public void queryJoinResult() {
		// Polls the result endpoint after a successful join; without init data there is no gift
		// id, so it reloads instead.
		if (initInfo != null) {
			ErrorStringRequest request = new ErrorStringRequest(ApiClient.getInstance().getGiftUrl(getApplicationContext(), wxToken, initInfo.id,
					"https://happy.example/I/?method=wl.gift.shake.issucc"), new Response.Listener<String>() {
				@Override
				public void onResponse(String data) {
					if (!TextUtils.isEmpty(data)) {
						LogUtil.log(pageTag, data, "dealResult:");
						try {
							JSONObject object = new JSONObject(data);
							int code = object.getInt("code");
							String msg = object.getString("msg");
							if (code == 0) {
								String over = null;
								try {
									// A reply without "over" is treated as "0", so the result view
									// still shows.
									over = object.getString("over");
								} catch (Exception e) {
									over = "0";
								}
								if (!TextUtils.isEmpty(over)) {
									// Long values get smaller text: seven or more characters use
									// size 48, exactly six use 54, and shorter ones keep the
									// current size.
									if (over.length() > 6) {
										loginText.setTextSize(48);
									} else if (over.length() > 5) {
										loginText.setTextSize(54);
									}
									loginText.setText(over);
									showStateView(3);
								}

								String status = object.getString("status");
								if ("Y".equals(status)) {
									resultPending = false;
									Toast.makeText(getApplicationContext(), "领取成功", Toast.LENGTH_LONG).show();
									showKillResult();
								} else if ("N".equals(status)) {
									resultPending = false;
									Toast.makeText(getApplicationContext(), "领取失败", Toast.LENGTH_LONG).show();
									showKillResult();
								} else if ("W".equals(status)) {
									// "W" means the result is still pending; resultPending keeps
									// onResume from reloading while the polling goes on.
									resultPending = true;
									// 每秒检测一次，直到有结果或超时
									if (!refreshTapped && resultPolls < 16) {
										handler.postDelayed(new Runnable() {
											@Override
											public void run() {
												queryJoinResult();
												resultPolls += 1;
											}
										}, 1000);
									} else {
										if (!FirstShakeActivity.this.isFinishing()) {
											loadData();
										}
									}
								}
							} else {
								Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
								// Codes -100 and -200 clear the stored user data and rerun the
								// token check, which switches to the login prompt; other errors
								// reload the round.
								if (code == -100 || code == -200) {
									AppUiHelper.clearUserData(FirstShakeActivity.this);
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
						MobclickAgent.onEvent(getApplicationContext(), "kill_shake_other_fail");
					}
				}
			}, new ToastErrorListener(this, "kill_shake_network_fail"));
			PokerApplication.getInstance().addToRequestQueue(request, pageTag);
		} else {
			loadData();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_user_pic:
				// Also stops a running result poll, since the polling loop checks refreshTapped
				// before each re-query.
				refreshTapped = true;
				if (!shaking) {
					loadData();
				}
				break;
			case R.id.btn_back_mo:
				openActivityWithExit(HallSecKillInitActivity.class, ActivityExit.FinishAndClearTop);
				break;

			case R.id.iv_ref:
				showRulePage(initInfo, R.drawable.shake_back);
				break;

		}
	}
	
	
	@SuppressLint("HandlerLeak")
	private void createHandler() {
		// Runs on the main thread and takes the Timer ticks: 1 is the pre-round countdown, 2 the
		// six-second shake countdown, and 3 and 4 the tip rotation.
		handler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					long miao = countdown.getMiao();
					// When the countdown is spent, the ring fills and the shake round starts;
					// later Timer ticks still arrive here until startShakeRound replaces the
					// Timer.
					if (miao < 1) {
						countdown.getTimeTv().setText("00:00");
						roundProgressBar.setProgress(360f);
						startShakeRound();
					} else {
						String timeText = AppUiHelper.formatDuration(miao);
						// Shows the second about to elapse; for miao 600 the ring is (600 - 600 +
						// 1) * 0.59 = 0.59.
						roundProgressBar.setProgress((600 - miao + 1) * 0.59f);
						countdown.getTimeTv().setTextColor(Color.WHITE);
						if (miao < 60) {
							Spannable span = new SpannableString(timeText);
							// Under a minute, the first three characters are drawn at 18 dp and
							// characters 3 to 5 at 50 dp, so the formatted text must have at least
							// five characters.
							span.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(getApplicationContext(), 18)), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							span.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(getApplicationContext(), 50)), 3, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							// 设置字体
							countdown.getTimeTv().setTextColor(Color.WHITE);
							countdown.getTimeTv().setText(span);

						} else {
							countdown.getTimeTv().setText(timeText);
						}
						miao--;
						countdown.setMiao(miao);
					}
					break;
				case 2:
					long secondsLeft = countdown.getMiao();
					// Values above 6 are forced to 0 and skipped, so a leftover pre-round value
					// cannot draw on the shake ring.
					if (secondsLeft > 6) {
						secondsLeft = 0;
					}
					if (secondsLeft >= 1) {
						// Each shake second adds 60 to the ring: secondsLeft 6 gives 60, secondsLeft 1
						// gives 360.
						roundProgressBar.setProgress((6 - secondsLeft + 1) * 60f);
						countdown.getTimeTv().setTextColor(0xfffff193);
						// The shown number is one below secondsLeft: the first tick with 6 shows
						// 5'' and the sixth shows 0''.
						countdown.getTimeTv().setText((secondsLeft - 1) + "''");
						countdown.setMiao(secondsLeft - 1);
					}
					break;
				case 3:
					/** 提示语变化 */
					Message message4 = handler.obtainMessage(4);
					if (tipList.size() > 0) {
						// Pre-increments tipIndex before the modulo so each cycle shows the
						// next tip; what 3 and what 4 re-post each other, so the rotation runs
						// until the handler's messages are cleared.
						tipsNextText.setText(tipList.get((++tipIndex % tipList.size())));
						tipsText.startAnimation(tipAnimation);
						tipsNextText.startAnimation(AnimationUtils.loadAnimation(FirstShakeActivity.this, R.anim.hall_tip2));
						handler.sendMessageDelayed(message4, 3000);
					} else {
						// With no tips the loop still polls every second so tips appear once
						// tipList is filled.
						handler.sendMessageDelayed(message4, 1000);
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
		createHandler();
		popupContainer = (RelativeLayout) findViewById(R.id.rl);
		setTextColors(Color.WHITE);
	}

	@Override
	public void initData() {
		shaking = false;

		setTitleBarOptions(UserPrefs.getString(getApplicationContext(), "shakeTag", "摇杀"), View.GONE, R.drawable.refresh_click_style, R.drawable.btn_help_style, false);
		showAd();
		initTipViews(0xffffaba9);

		tipHeadLayout.setBackgroundColor(0x51ff1610);
		roundProgressBar.setColors(new int[] { 0xffb9fc04, 0xffeb005e });
	}

	private void showStateView(int state) {

		// Each call first resets the shared views to a neutral look and removes the login touch
		// listener; the state then changes only what it needs.
		int imgResource = R.drawable.warpe_shake_bg;
		secondImage.setVisibility(View.GONE);
		secondImage.setImageResource(R.drawable.warpe_shake_img);

		noLoginText.setVisibility(View.VISIBLE);
		noLoginText.setTextColor(Color.WHITE);

		beatPeopleView.setVisibility(View.GONE);
		secondImage.setOnTouchListener(null);

		String otherText = "";
		int spanTextLength = otherText.length();

		switch (state) {
			case 0:
				otherText = getResources().getString(R.string.not_login_dian);

				// In the login prompt the first three characters are drawn large and the rest
				// small.
				spanTextLength = 3;
				secondImage.setVisibility(View.VISIBLE);

				secondImage.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						LogUtil.log("ccc", "onTouch");
						switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								//按下
								noLoginText.setTextColor(0x80FFFFFF);
								break;
							case MotionEvent.ACTION_MOVE:
								//移动
								break;
							case MotionEvent.ACTION_UP:
								//抬起
								noLoginText.setTextColor(Color.WHITE);
								MobclickAgent.onEvent(getApplicationContext(), "kill_login");
								long time = System.currentTimeMillis();
								loadWxToken();
								// The login screen opens on release only when no token is stored
								// and the last release was over 500 ms ago, so quick double taps
								// do not open it twice.
								if (TextUtils.isEmpty(wxToken) && time - lastActiveTime > 500) {
									Bundle bundle = new Bundle();
									bundle.putInt("typeWaper", 3);
									openActivityWithBundleExitFlag(WXEntryActivity.class, bundle, true, ActivityExit.DisFinishNotClearTop, true);
								}
								lastActiveTime = time;
								break;
						}
						// Every touch event also fires a click, so the click listener set in
						// initListeners runs too.
						secondImage.performClick();
						return true;
					}
				});
				secondImage.setImageResource(R.drawable.waper_shake_nologin);
				break;
			case 1:
				otherText = getResources().getString(R.string.wraper_ready_start);
				spanTextLength = otherText.length();
				imgResource = R.drawable.warpe_shake_ready_img;
				break;
			case 2:
				// 摇的过程
				noLoginText.setVisibility(View.GONE);
				secondImage.setVisibility(View.VISIBLE);
				break;
			case 3:
				// 显示beat我的页面
				beatPeopleView.setVisibility(View.VISIBLE);
				noLoginText.setVisibility(View.GONE);
				imgResource = R.drawable.warpe_shake_ready_img;
				break;
			case 4:
				otherText = getResources().getString(R.string.warpe_shake_tongji);
				spanTextLength = 4;
				imgResource = R.drawable.warpe_shake_ready_img;
				break;
			default:
				imgResource = R.drawable.warpe_shake_ready_img;
				break;
		}

		secondImageBackground.setImageResource(imgResource);

		// The first spanTextLength characters are drawn at 32 dp and the rest at 12 dp; states
		// with empty text set zero-length spans.
		SpannableStringBuilder styledText = new SpannableStringBuilder(otherText);
		styledText.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(getApplicationContext(), 32)), 0, spanTextLength, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		styledText.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(getApplicationContext(), 12)), spanTextLength, otherText.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		noLoginText.setText(styledText);
	}

	private void showReadyIfNeeded() {
		// The ready view shows only for a non-negative countdown and a logged-in user.
		if (countdownSeconds >= 0 && !needLogin) {
			showStateView(1);
		}
	}

	@Override
	public void initListeners() {
		secondImage.setOnClickListener(this);
	}

	public void startShakeRound() {
		// A new round resets the result-poll limit.
		resultPolls = 0;
		MobclickAgent.onEvent(this, "kill_shake");
		if (!needLogin) {
			// The countdown's six-second timeout is posted just before the join's, with the same
			// delay, so the no-shake reload runs first; the join then sees shaking false and
			// returns.
			startShakeCountdown();
			submitShakeJoin();
			showShakeFeedback();
			Animation rotateAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
			rotateAnim.setInterpolator(new LinearInterpolator());
			secondImage.startAnimation(rotateAnim);
		} else {
			loadData();
		}
	}

	private void showShakeFeedback() {

		if (popupContainer != null) {
			popupContainer.removeAllViews();
		}

		MobclickAgent.onEvent(getApplicationContext(), "kill_shake");

		// The sensor starts before its listener is set, so a shake between these two calls has no
		// listener attached.
		shakeSensor.start();
		shakeSensor.setListener(new ShakeSensorManager.OnShakeListener() {

			@Override
			public void onShake() {
				shakeHit = true;
				// The sensor is stopped on each shake and restarted 40 ms later, which spaces out
				// the counted shakes; after the round clears shakeHit, it is not restarted.
				shakeSensor.stop();

				TextView countText = new TextView(getApplicationContext());
				countText.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dip2px(getApplicationContext(), 80), DensityUtil.dip2px(getApplicationContext(), 105)));

				// The count is raised before it is shown, so the first shake shows +1.
				countText.setText("+" + ++shakeCount);

				countText.setTextColor(0xfffff193);
				countText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getApplicationContext().getResources().getDimension(R.dimen.pop_text_size));
				countText.setGravity(Gravity.CENTER);
				countText.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_push_up_in));

				popupContainer.addView(countText);

				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (shakeHit) {

							shakeSensor.start();
						}
					}
				}, 40);
			}

		});
	}

	private void submitShakeJoin() {
		// Six seconds after the round starts, this ends the shake window and sends the join only
		// if a shake was detected.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				resetShakeState();
				clearHandlerMessages();
				if (shaking && shakeHit) {
					shaking = false;
					shakeHit = false;
				} else {
					return;
				}

				// The vibration pattern repeats until it is cancelled here 1400 ms later.
				vibrateDevice();

				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (vibrator != null) {

							vibrator.cancel();
						}
					}
				}, 1400);

				shakeSensor.stop();
				shakeStartTime = System.currentTimeMillis();

				// shakeCount is sent as the number of shakes for this round.
				String url = ApiClient.getInstance().getGiftTimesUrl(getApplicationContext(), wxToken, initInfo.id, Integer.toString(shakeCount),
						"https://happy.example/I/?method=wl.gift.shake.join");
				ErrorStringRequest stringRequest = new ErrorStringRequest(url, new Response.Listener<String>() {
					@Override
					public void onResponse(String data) {
						LogUtil.log(pageTag, data, "shake_button_click:");
						shakeEndTime = System.currentTimeMillis();
						if (!TextUtils.isEmpty(data)) {
							try {
								JSONObject object = new JSONObject(data);
								int code = object.getInt("code");
								String msg = object.getString("msg");
								if (code == 0) {
									String status = object.getString("status");
									if ("Y".equals(status)) {
										int count = UserPrefs.getInt(getApplicationContext(), "adsJoinCount", 0);
										UserPrefs.putInt(getApplicationContext(), "adsJoinCount", count + 1);
										Toast.makeText(getApplicationContext(), "参与成功", Toast.LENGTH_LONG).show();
										consumePower();
										showStateView(4);
										refreshTapped = false;
										// 请求与结果查询之间至少间隔1秒
										if (shakeEndTime - shakeStartTime > 1000) {
											queryJoinResult();
										} else {
											handler.postDelayed(new Runnable() {
												@Override
												public void run() {
													queryJoinResult();
												}
											}, 1000 - (shakeEndTime - shakeStartTime));
										}

									} else {
										Toast.makeText(getApplicationContext(), "参与失败", Toast.LENGTH_LONG).show();
										loadData();
									}

								} else {
									Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
									if (code == -100 || code == -200) {
										AppUiHelper.clearUserData(FirstShakeActivity.this);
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
				}, new ToastErrorListener(FirstShakeActivity.this, "kill_shake_network_fail"));
				PokerApplication.getInstance().addToRequestQueue(stringRequest, pageTag);
			}
		}, 6000);

	}

	private void startShakeCountdown() {
		if (!needLogin) {
			noLoginText.setText("");
		}
		shaking = true;
		showStateView(2);

		// Six seconds for the shake countdown, counted down by message 2.
		countdown.setMiao(6);

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// With no shake by the end of the window the round is dropped and reloaded; in
				// both cases the sensor is stopped and the popups are cleared.
				if (!shakeHit) {
					loadData();
					shaking = false;
				}
				resetShakeState();
			}
		}, 6000);
		cancelCountdown();
		countdownTimer = new Timer();
		clearHandlerMessages();
		tickCount = 0;
		// The Timer runs off the main thread: ticks 1 to 6 post message 2, and the seventh cancels
		// the Timer.
		countdownTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				tickCount++;
				if (tickCount > 6) {
					FirstShakeActivity.this.cancelCountdown();
				} else {
					handler.sendMessage(handler.obtainMessage(2));
				}
			}
		}, 0, 1000);

	}

	private void stopCountdownTimer() {
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
		// Requests a garbage collection after the timer is dropped.
		System.gc();
	}

	private int tickCount;

	@Override
	protected void onStop() {

		super.onStop();
		if (vibrator != null) {
			vibrator.cancel();
		}
		// Stopping the Timer ends the countdown ticks while the activity is not visible.
		stopCountdownTimer();

	}

	/** 震动 */
	public void vibrateDevice() {
		resetShakeState();
		// 数组表示震动的模式
		long[] pattern = { 500, 200, 500, 200 };
		// The pattern waits 500 ms, vibrates 200 ms, waits 500 ms and vibrates 200 ms; repeat
		// index 1 loops from the first vibration until cancel is called.
		vibrator.vibrate(pattern, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 100 with result 300 reloads the stored user info and shows points plus power;
		// for example "10" and "5" show 15.
		if (requestCode == 100 && resultCode == 300) {
			WXUserinfo userinfos = (WXUserinfo) UserPrefs.getObject(getApplicationContext(), "wxUserinfos");
			if (userinfos != null) {
				points = Integer.parseInt(userinfos.getPoint());
				power = Integer.parseInt(userinfos.getPower());
				powerText.setText(Integer.toString(points + power));
			}
		}
	}

}
