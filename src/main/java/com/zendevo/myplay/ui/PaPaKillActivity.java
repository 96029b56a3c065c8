/*
 * Runs a three-wheel slot game screen in which each pull costs power and points, the server
 * decides the outcome, and the wheels then spin to show it. onCreate loads the prize list and the
 * lobby data through Volley requests, and restores the last wheel positions and sound setting from
 * preferences. A tap on the pull button deducts the cost locally, sets spinState to 0 and calls
 * requestPlay; a successful reply sets the three wheel indices and posts MSG_WHEEL to the handler,
 * which starts the wheels 200 ms apart. The third wheel's animation end does all result handling:
 * the win or lose sound, the prize dialog, the wait countdown, the interstitial counter and the
 * counter refresh. Two tickers on the same handler rotate the prize-winner lines and the system
 * notices, and onPause saves the counters, the wait deadline, the sound flag and the wheel
 * positions for the next visit.
 */
package com.zendevo.myplay.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zendevo.myplay.PokerApplication;
import com.zendevo.myplay.R;
import com.zendevo.myplay.api.ApiClient;
import com.zendevo.myplay.api.ApiErrors;
import com.zendevo.myplay.api.ErrorStringRequest;
import com.zendevo.myplay.api.ToastErrorListener;
import com.zendevo.myplay.bean.ActivityExit;
import com.zendevo.myplay.bean.WXUserinfo;
import com.zendevo.myplay.util.AppUiHelper;
import com.zendevo.myplay.util.LogUtil;
import com.zendevo.myplay.util.UserPrefs;
import com.zendevo.myplay.view.CustomProgressDialog;
import com.zendevo.myplay.wxapi.WXEntryActivity;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shares its state between the click handler, the network callbacks, the animation listeners and
 * PaPaKillHandler, all of which run on the main thread, so fields are read and written without
 * locking.
 */
public class PaPaKillActivity extends BaseAdActivity {

    /**
     * Spin state machine: -1 means idle and accepting pulls, 0, 1 and 2 name the next wheel
     * MSG_WHEEL will start, and the third wheel's animation end sets it back to -1; every failed
     * request also resets it to -1.
     */
    private int spinState = -1;

    /**
     * Filled from the lobby reply and written back into the stored user object in onPause; nothing
     * else on this screen reads it.
     */
    private int maxFreePower = 200;
    /**
     * A pull draws on power first and on point only for the shortfall; the on-screen power figure
     * is always point + power.
     */
    public int point = 0, power = 0, score = 0;
    /**
     * Stream id of the looping roll sound; 0 until the first play, after which playSound resumes
     * this stream instead of starting a new one.
     */
    private int streamId = 0;
    /**
     * Part of the last pull's cost that came out of point rather than power, kept so
     * restoreSpentPower can return each part to where it came from.
     */
    private int unpaidPower;

    /**
     * Looping background track; created only while sound is on, so it may be null and every use
     * checks for that.
     */
    private MediaPlayer bgMusic;
    /**
     * Plays the short roll, lose and win effects; released and set to null in onDestroy.
     */
    private SoundPool soundPool;
    /**
     * Maps the fixed keys 1 (roll), 2 (lose) and 3 (win) to the ids returned by SoundPool.load.
     */
    private SparseIntArray soundIds;
    /**
     * Counts down the wait between pulls and shows it as mm:ss; only one instance is kept, and
     * onResume cancels the old one before replacing it.
     */
    private CountDownTimer waitTimer;

    /**
     * prizeNames stays null until the prize list arrives; requestPlay treats null as not loaded
     * and refetches instead of spinning.
     */
    private List<String> prizeNames, noticeList;
    /**
     * Parallel to prizeNames: position i holds the drawable for prize i, so a wheel index selects
     * both the name and the picture.
     */
    private List<Integer> wheelImageIds;
    /**
     * Rotating lines for the prize ticker; never empty once set, because showPrizeInfo adds a
     * placeholder line to an empty list.
     */
    private List<String> prizeInfoList;

    /**
     * Overlay holding the countdown text; visible only while a wait countdown runs.
     */
    private RelativeLayout waitLayout;
    private LinearLayout zeroLocationLayout, zeroAnimationLayout;
    private LinearLayout oneLocationLayout, oneAnimationLayout;
    private LinearLayout twoLocationLayout, twoAnimationLayout;
    private Button soundButton;
    private Button backButton;
    private Button patButton;
    private Button helpButton;
    private Button addPowerButton;
    private RelativeLayout fruitKillEntry;
    public TextView powerView, scoreView;
    private TextView noticeUpView, noticeDownView, spendView, waitTimeView;
    private TextView prizeInfoUpView, prizeInfoDownView, prizeInfoIdleView;
    /**
     * Landed position of each wheel, in the range 0 to wheelImageIds.size() - 1; set by
     * requestPlay before the spin and saved in onPause.
     */
    private int wheelZeroIndex, wheelOneIndex, wheelTwoIndex;
    /**
     * prizeInfoIndex and noticeIndex point at the next ticker line to show and are reduced modulo
     * the list size before use; spendPower is the cost of one pull as sent by the server.
     */
    private int prizeInfoIndex, noticeIndex, spendPower;
    /**
     * Drives the wheel sequence, both tickers, the delayed music resume and the message that
     * refills the lower prize line.
     */
    private Handler papaHandler;

    private Animation zeroWheelAnim, oneWheelAnim, twoWheelAnim;
    private Animation noticeUpAnim, noticeDownAnim;
    private Animation prizeUpAnim, prizeDownAnim, prizeIdleAnim;

    /**
     * bgmAllowed is false while an effect sound plays so the background track does not restart
     * over it; needsWait comes from the lobby reply, while waitEnabled comes from the stored
     * "switch" preference and also decides whether the add-power button shows.
     */
    private boolean soundOn = true, bgmAllowed = true, needsWait = true, waitEnabled;
    /**
     * Seconds left before the next pull is allowed; 0 or less means no wait.
     */
    private int waitSeconds = 0;
    /**
     * Id of the prize from the last play reply, handed to the prize dialog on a win.
     */
    private String prizeId;

    /**
     * True between onResume and onPause; playSound and the music-resume message do nothing while
     * it is false.
     */
    public boolean active = true;

    /**
     * Static and holding the activity only weakly, so delayed messages still queued after the
     * screen closes do not keep it in memory; each message is dropped once the activity has been
     * collected.
     */
    private static class PaPaKillHandler extends Handler {

        /**
         * What 1 to 4 mean; message 10 is also handled below, posted by the prize down-animation
         * to refill the lower prize line.
         */
        private static final int MSG_WHEEL = 1;
        private static final int MSG_PRIZE_TICKER = 2;
        private static final int MSG_NOTICE_TICKER = 3;
        private static final int MSG_RESUME_MUSIC = 4;

        private WeakReference<PaPaKillActivity> activityRef;

        public PaPaKillHandler(PaPaKillActivity activity) {
            activityRef = new WeakReference<PaPaKillActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A null reference means the activity has already been collected, so the message is
            // dropped.
            PaPaKillActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case MSG_WHEEL:
                    // Each MSG_WHEEL starts one wheel and, for the first two, advances spinState
                    // and posts itself again after 200 ms, so the wheels start at 0, 200 and 400
                    // ms after requestPlay sends the first message; the third wheel does not
                    // repost, which ends the chain.
                    if (activity.spinState == 0) {
                        activity.zeroLocationLayout.setVisibility(View.GONE);
                        activity.zeroAnimationLayout.setVisibility(View.VISIBLE);
                        activity.zeroAnimationLayout.startAnimation(activity.zeroWheelAnim);
                        activity.spinState = 1;
                        // 多添加一个消息
                        sendEmptyMessageDelayed(MSG_WHEEL, 200);
                    } else if (activity.spinState == 1) {
                        // Same swap for the middle wheel: the static layout is hidden and the
                        // moving copy is shown and animated.
                        activity.oneLocationLayout.setVisibility(View.GONE);
                        activity.oneAnimationLayout.setVisibility(View.VISIBLE);
                        activity.oneAnimationLayout.startAnimation(activity.oneWheelAnim);
                        activity.spinState = 2;
                        // 多添加一个消息
                        sendEmptyMessageDelayed(MSG_WHEEL, 200);
                    } else if (activity.spinState == 2) {
                        // Last wheel; spinState stays at 2 here, and the twoWheelAnim end listener
                        // is what sets it back to -1.
                        activity.twoLocationLayout.setVisibility(View.GONE);
                        activity.twoAnimationLayout.setVisibility(View.VISIBLE);
                        activity.twoAnimationLayout.startAnimation(activity.twoWheelAnim);
                    }
                    break;
                case MSG_PRIZE_TICKER:
                    // Wraps the index before use, so with 4 lines an index of 4 becomes 0 and the
                    // ticker starts over.
                    activity.prizeInfoIndex = activity.prizeInfoIndex
                            % activity.prizeInfoList.size();
                    // The idle view gets the new line and the index moves past it, so the
                    // prizeUpAnim end listener can find the line before it from the index.
                    activity.prizeInfoIdleView.setText(activity.prizeInfoList
                            .get(activity.prizeInfoIndex++));
                    // The upper and lower lines animate out while the idle line animates in; the
                    // end listeners of these animations then refill the upper and lower views.
                    activity.prizeInfoUpView.startAnimation(activity.prizeUpAnim);
                    activity.prizeInfoDownView.startAnimation(activity.prizeDownAnim);
                    activity.prizeInfoIdleView.setVisibility(View.VISIBLE);
                    activity.prizeInfoIdleView.startAnimation(activity.prizeIdleAnim);
                    // Reposts itself every 2 seconds; showPrizeInfo removes pending copies before
                    // starting a new list so two chains never run together.
                    sendEmptyMessageDelayed(MSG_PRIZE_TICKER, 2000);
                    break;
                case MSG_NOTICE_TICKER:
                    // Wraps the same way as the prize ticker; with one notice the modulo is always
                    // 0, so the same text cycles.
                    activity.noticeIndex = activity.noticeIndex % activity.noticeList.size();
                    // The incoming notice goes into the lower view, and the noticeUpAnim end
                    // listener copies it to the upper view afterwards.
                    activity.noticeDownView.setText(activity.noticeList.get(activity.noticeIndex++));
                    activity.noticeUpView.startAnimation(activity.noticeUpAnim);
                    activity.noticeDownView.setVisibility(View.VISIBLE);
                    activity.noticeDownView.startAnimation(activity.noticeDownAnim);
                    // Reposts every 5 seconds until onDestroy or a new showNotice call removes it.
                    sendEmptyMessageDelayed(MSG_NOTICE_TICKER, 5000);
                    break;
                case MSG_RESUME_MUSIC:
                    // Re-allows background music after a win or lose sound, but only starts it if
                    // the screen is still in front and sound is on.
                    activity.bgmAllowed = true;
                    if (activity.active && activity.bgMusic != null && activity.soundOn) {
                        activity.bgMusic.start();
                    }
                    break;
                // Posted 500 ms after prizeDownAnim ends; makes the lower prize line visible again
                // with the text the idle view showed. It has no break, so control falls into the
                // empty default.
                case 10:
                    activity.prizeInfoDownView.setVisibility(View.VISIBLE);
                    activity.prizeInfoDownView.setText(activity.prizeInfoIdleView.getText());
                default:
                    break;
            }
        }
    }

    /**
     * Preference key that is true until the two-page guide has been shown once.
     */
    private final String firstRunKey = "papakill.isFirst";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_papakill);
        // Read before the views are set up because it decides later whether the add-power button
        // shows and whether a wait countdown may start.
        waitEnabled = UserPrefs.getBoolean(this, "switch", false);
        backButton = (Button) findViewById(R.id.btnBack);
        backButton.setOnClickListener(this);
        soundButton = (Button) findViewById(R.id.btnSound);
        soundButton.setVisibility(View.VISIBLE);
        soundButton.setOnClickListener(this);
        helpButton = (Button) findViewById(R.id.btnHelp);
        helpButton.setVisibility(View.VISIBLE);
        helpButton.setOnClickListener(this);

        prizeInfoUpView = (TextView) findViewById(R.id.tv_prize_info_up);
        prizeInfoDownView = (TextView) findViewById(R.id.tv_prize_info_down);
        prizeInfoIdleView = (TextView) findViewById(R.id.tv_prize_info_idle);
        // The upper and lower prize views share the hall_tip1 animation resource, while the idle
        // view uses hall_tip2; each gets its own Animation instance so they can carry different
        // end listeners.
        prizeUpAnim = AnimationUtils.loadAnimation(this, R.anim.hall_tip1);
        prizeUpAnim.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Picks the line two before the ticker's index, wrapping: the index already points
                // one past the line just put in the idle view, so this is the line before that
                // one. With 5 lines and prizeInfoIndex 1 it picks 4; with prizeInfoIndex 3 it
                // picks 1.
                int nextIndex = 0;
                if (prizeInfoIndex == 0) {
                    nextIndex = prizeInfoList.size() - 2;
                } else if (prizeInfoIndex == 1) {
                    nextIndex = prizeInfoList.size() - 1;
                } else {
                    nextIndex = prizeInfoIndex - 2;
                }
                prizeInfoUpView.setText(prizeInfoList.get(nextIndex));

            }
        });
        prizeDownAnim = AnimationUtils.loadAnimation(this, R.anim.hall_tip1);
        prizeDownAnim.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the lower prize line when its animation ends, then posts message 10 so it
                // reappears half a second later holding the idle view's text.
                prizeInfoDownView.setVisibility(View.INVISIBLE);
                papaHandler.sendEmptyMessageDelayed(10, 500);
            }
        });
        // No listener is attached to the idle animation; the idle view only needs to animate in.
        prizeIdleAnim = AnimationUtils.loadAnimation(this, R.anim.hall_tip2);
        waitLayout = (RelativeLayout) findViewById(R.id.rl_wait);
        waitLayout.setVisibility(View.GONE);
        waitTimeView = (TextView) findViewById(R.id.tv_wait_time);

        zeroLocationLayout = (LinearLayout) findViewById(R.id.ll_location_zero);
        zeroAnimationLayout = (LinearLayout) findViewById(R.id.ll_animation_zero);
        oneLocationLayout = (LinearLayout) findViewById(R.id.ll_location_one);
        oneAnimationLayout = (LinearLayout) findViewById(R.id.ll_animation_one);
        twoLocationLayout = (LinearLayout) findViewById(R.id.ll_location_two);
        twoAnimationLayout = (LinearLayout) findViewById(R.id.ll_animation_two);
        // Each wheel has a static location layout and a moving animation layout; the three wheels
        // load the same translate animation, but as separate instances so each has a listener
        // bound to its own layouts and index.
        zeroWheelAnim = AnimationUtils.loadAnimation(this, R.anim.papakill_wheel_translate);
        zeroWheelAnim.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Runs after requestPlay has set the new index, so the strip is built around the
                // landed position.
                int current = wheelZeroIndex;
                int next = current == 0 ? wheelImageIds.size() - 1 : current - 1;
                // Fills children from the top in ascending order starting one before the index,
                // wrapping; with 14 images and index 0, three children get images 13, 0 and 1.
                // Only as many animation children as the location layout has are touched.
                for (int i = 0; i < zeroLocationLayout.getChildCount(); i++) {
                    ImageView animationImage = (ImageView) zeroAnimationLayout.getChildAt(i);
                    ImageView locationImage = (ImageView) zeroLocationLayout.getChildAt(i);
                    locationImage.setImageResource(wheelImageIds.get(next));
                    animationImage.setImageResource(wheelImageIds.get(next));
                    next = (next + 1) % wheelImageIds.size();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Swaps the static layout back in so the landed images stay on screen when the
                // animation stops.
                zeroLocationLayout.setVisibility(View.VISIBLE);
                zeroAnimationLayout.setVisibility(View.GONE);
                // Refills the last three children of the animation layout from the bottom up with
                // index + 1, index and index - 1, wrapping; with 14 images and index 13 they get
                // 0, 13 and 12.
                int next = (wheelZeroIndex + 1) % wheelImageIds.size();
                for (int i = zeroAnimationLayout.getChildCount() - 1; i >= zeroAnimationLayout
                        .getChildCount() - 3; i--) {
                    ImageView im = (ImageView) zeroAnimationLayout.getChildAt(i);
                    im.setImageResource(wheelImageIds.get(next));
                    next = next == 0 ? wheelImageIds.size() - 1 : next - 1;
                }
            }
        });
        // Same listener logic as the first wheel, bound to the middle wheel's layouts and
        // wheelOneIndex.
        oneWheelAnim = AnimationUtils.loadAnimation(this, R.anim.papakill_wheel_translate);
        oneWheelAnim.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                int current = wheelOneIndex;
                int next = current == 0 ? wheelImageIds.size() - 1 : current - 1;
                for (int i = 0; i < oneLocationLayout.getChildCount(); i++) {
                    ImageView animationImage = (ImageView) oneAnimationLayout.getChildAt(i);
                    ImageView locationImage = (ImageView) oneLocationLayout.getChildAt(i);
                    locationImage.setImageResource(wheelImageIds.get(next));
                    animationImage.setImageResource(wheelImageIds.get(next));
                    next = (next + 1) % wheelImageIds.size();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                oneLocationLayout.setVisibility(View.VISIBLE);
                oneAnimationLayout.setVisibility(View.GONE);
                int next = (wheelOneIndex + 1) % wheelImageIds.size();
                for (int i = oneAnimationLayout.getChildCount() - 1; i >= oneAnimationLayout
                        .getChildCount() - 3; i--) {
                    ImageView im = (ImageView) oneAnimationLayout.getChildAt(i);
                    im.setImageResource(wheelImageIds.get(next));
                    next = next == 0 ? wheelImageIds.size() - 1 : next - 1;
                }
            }
        });
        // Same strip logic as the other wheels, but its end listener also settles the whole pull,
        // because this wheel starts last with the same animation resource.
        twoWheelAnim = AnimationUtils.loadAnimation(this, R.anim.papakill_wheel_translate);
        twoWheelAnim.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                int current = wheelTwoIndex;
                int next = current == 0 ? wheelImageIds.size() - 1 : current - 1;
                for (int i = 0; i < twoLocationLayout.getChildCount(); i++) {
                    ImageView animationImage = (ImageView) twoAnimationLayout.getChildAt(i);
                    ImageView locationImage = (ImageView) twoLocationLayout.getChildAt(i);
                    locationImage.setImageResource(wheelImageIds.get(next));
                    animationImage.setImageResource(wheelImageIds.get(next));
                    next = (next + 1) % wheelImageIds.size();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                twoLocationLayout.setVisibility(View.VISIBLE);
                twoAnimationLayout.setVisibility(View.GONE);
                int next = (wheelTwoIndex + 1) % wheelImageIds.size();
                for (int i = twoAnimationLayout.getChildCount() - 1; i >= twoAnimationLayout
                        .getChildCount() - 3; i--) {
                    ImageView im = (ImageView) twoAnimationLayout.getChildAt(i);
                    im.setImageResource(wheelImageIds.get(next));
                    next = next == 0 ? wheelImageIds.size() - 1 : next - 1;
                }
                // Back to idle before any dialog or sound, so the pull button accepts the next tap
                // once the result shows.
                spinState = -1;
                // Pauses the looping roll stream rather than stopping it, so the next pull resumes
                // the same stream in playSound.
                if (soundPool != null) {
                    soundPool.pause(streamId);
                }
                // A win is all three indices equal, which requestPlay produces only for a named
                // prize; a "fail" reply re-rolls until they differ.
                if (wheelOneIndex == wheelTwoIndex && wheelOneIndex == wheelZeroIndex) {
                    String prize = prizeNames.get(wheelOneIndex);
                    if (soundOn) {
                        // Win sound from key 3; background music is held back and resumed by
                        // MSG_RESUME_MUSIC after 2 seconds, while the lose branch below waits 1
                        // second.
                        playSound(soundIds.get(3), 2, 0);
                        bgmAllowed = false;
                        papaHandler.sendEmptyMessageDelayed(PaPaKillHandler.MSG_RESUME_MUSIC, 2000);
                    }
                    // The dialog gets the prize name, the prize id from the play reply and the
                    // stored token, and works from there on its own.
                    PapaKillPrizeDialog prizeDialog = new PapaKillPrizeDialog(
                            PaPaKillActivity.this, R.style.Theme_Dialog);
                    String token = UserPrefs.getString(PaPaKillActivity.this,
                            "wxtoken", "");
                    prizeDialog.showPrize(prize, prizeId, token, PaPaKillActivity.this);
                    prizeDialog.show();

                } else {// 没中
                    if (soundOn) {
                        playSound(soundIds.get(2), 2, 0);
                        bgmAllowed = false;
                        papaHandler.sendEmptyMessageDelayed(PaPaKillHandler.MSG_RESUME_MUSIC, 1000);
                    }
                }

                // Starts the countdown only when the server asked for a wait, the local switch is
                // on and the play reply gave a positive waitTime.
                if (needsWait && waitEnabled && waitSeconds > 0) {
                    waitLayout.setVisibility(View.VISIBLE);
                    // With waitSeconds 90 this runs for 90 000 ms and ticks each second; each tick
                    // writes the remaining whole seconds back into waitSeconds, which onClick
                    // checks to refuse pulls.
                    waitTimer = new CountDownTimer(waitSeconds * 1000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Formats as two-digit minutes and seconds; 75 seconds gives minutes 1
                            // and seconds 15, shown as 01:15.
                            waitSeconds = (int) millisUntilFinished / 1000;
                            LogUtil.log("tag", "waitTime = " + waitSeconds, "");
                            int minutes = waitSeconds / 60;
                            String minuteStr = minutes < 10 ? "0" + minutes : Integer
                                    .toString(minutes);
                            int seconds = waitSeconds % 60;
                            String secondStr = seconds < 10 ? "0" + seconds : Integer
                                    .toString(seconds);
                            waitTimeView.setText(minuteStr + ":" + secondStr);
                        }

                        @Override
                        public void onFinish() {
                            waitLayout.setVisibility(View.GONE);
                            waitSeconds = 0;
                        }
                    };
                    waitTimer.start();
                } else {
                    waitLayout.setVisibility(View.GONE);
                }
                // Unless the "chaPingFlag" preference is set, counts finished pulls in preferences
                // and calls showChaPingDialog on every fourth one, resetting the count to 0 then.
                if (!UserPrefs.getBoolean(getApplicationContext(), "chaPingFlag", false)) {
                    int adsCount = UserPrefs.getInt(getApplicationContext(),
                            "adsPapakillCount", 0);
                    LogUtil.log("tag", "adsJointCount=" + adsCount, "");
                    adsCount++;
                    // Counts 0, 1 and 2 are stored as 1, 2 and 3; the fourth pull reaches 4, which
                    // shows the dialog and stores 0.
                    if (adsCount >= 4) {
                        UserPrefs.putInt(getApplicationContext(),
                                "adsPapakillCount", 0);
                        showChaPingDialog();
                    } else {
                        UserPrefs.putInt(getApplicationContext(),
                                "adsPapakillCount", adsCount);
                    }
                }

                // The counters were already updated from the play reply in requestPlay; they
                // appear only now, so the new totals show when the spin finishes rather than when
                // it starts.
                powerView.setText("" + (point + power));
                scoreView.setText("" + score);
            }
        });

        // The notice board works in pairs: the upper view leaves with hall_tip1, the lower view
        // arrives with hall_tip2, and the end listener below copies the lower text up.
        noticeUpView = (TextView) findViewById(R.id.tv_notice_up);
        noticeDownView = (TextView) findViewById(R.id.tv_notice_down);
        noticeUpAnim = AnimationUtils.loadAnimation(PaPaKillActivity.this, R.anim.hall_tip1);
        noticeUpAnim.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Keeps the upper view on the notice just shown, ready to animate out on the next
                // tick.
                noticeUpView.setText(noticeDownView.getText());
            }
        });
        noticeDownAnim = AnimationUtils.loadAnimation(PaPaKillActivity.this, R.anim.hall_tip2);
        spendView = (TextView) findViewById(R.id.tv_spend);
        patButton = (Button) findViewById(R.id.btnPat);
        patButton.setOnClickListener(this);
        scoreView = (TextView) findViewById(R.id.tvScore);
        powerView = (TextView) findViewById(R.id.tvPower);
        // Only the power counter gets the digital font; the score view keeps the layout's font.
        Typeface digitFont = Typeface.createFromAsset(getAssets(), "fonts/digifaw.ttf");
        powerView.setTypeface(digitFont);
        fruitKillEntry = (RelativeLayout) findViewById(R.id.rlEnterFruitKill);
        fruitKillEntry.setOnClickListener(this);
        addPowerButton = (Button) findViewById(R.id.btnAddPower);
        addPowerButton.setOnClickListener(this);

        // Sizes the pull button from the screen height: three thirteenths of it minus 70 dp, with
        // the width three times the height.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        int height = metric.heightPixels;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) patButton.getLayoutParams();
        int decreaseDp = 70;
        // For a 1920 px tall screen at density 3: 1920 * 3 / 13.0 is about 443.1, minus 210 px for
        // 70 dp gives 233 after the cast, and the width becomes 699.
        layoutParams.height = (int) (height * 3 / 13.0
                - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, decreaseDp, getResources()
                        .getDisplayMetrics()));
        layoutParams.width = layoutParams.height * 3;
        patButton.setLayoutParams(layoutParams);

        // Sent before the wheel indices are read below; the reply arrives on the main thread only
        // after onCreate returns, so showWheelFrame already sees the restored indices.
        fetchPrizeList();

        // wheel positions are stored as zero * 10000 + one * 100 + two
        int result = UserPrefs.getInt(this, "papakill.result", 0);
        // Decodes the saved positions; for 30712 this gives zero 3, one 7 and two 12. The scheme
        // holds only while each index stays below 100.
        wheelZeroIndex = result / 10000;
        wheelOneIndex = (result % 10000) / 100;
        wheelTwoIndex = result % 100;
        // Sound starts on by default; the button's selected state means muted, hence the negation.
        soundOn = UserPrefs.getBoolean(this, "papakill.sound", true);
        soundButton.setSelected(!soundOn);
        if (soundOn) {
            bgMusic = MediaPlayer.create(this, R.raw.background);
            bgMusic.setLooping(true);
        }

        // Up to three streams at once on the system stream; volume is scaled in playSound from the
        // music stream's level.
        soundPool = new SoundPool(3, AudioManager.STREAM_SYSTEM, 0);
        soundIds = new SparseIntArray(3);
        // Keys 1, 2 and 3 are what playSound and the spin code look up; lose and win load with
        // priority 2, the roll with 1.
        soundIds.put(1, soundPool.load(this, R.raw.roll, 1));
        soundIds.put(2, soundPool.load(this, R.raw.lose, 2));
        soundIds.put(3, soundPool.load(this, R.raw.win, 2));

        // Created after the prize-list request is sent but before any reply can run, since
        // showPrizeInfo and showNotice post to it from the lobby reply.
        papaHandler = new PaPaKillHandler(this);

        // The guide shows once; the flag is cleared immediately after show(), not when the dialog
        // closes.
        if (UserPrefs.getBoolean(this, firstRunKey, true)) {
            ImageGuideDialog guideDialog = new ImageGuideDialog(this, R.style.myDialogTheme);
            List<Integer> ids = new ArrayList<Integer>(2);
            ids.add(R.drawable.papakill_pop_hint_power);
            ids.add(R.drawable.papakill_pop_hint_prize);
            guideDialog.setImages(ids);
            guideDialog.show();
            UserPrefs.putBoolean(this, firstRunKey, false);
        }
        // The add-power button is only offered when the wait switch is on.
        if (waitEnabled) {
            addPowerButton.setVisibility(View.VISIBLE);
        } else {
            addPowerButton.setVisibility(View.GONE);
        }
        // Loads counters, cost, tickers and the wait flag; a login result in onActivityResult
        // sends the same request again.
        fetchPatInfo();
    }

    /**
     * soundId is a loaded SoundPool id, loop -1 repeats until paused, and nothing plays after
     * onPause or onDestroy.
     */
    private void playSound(int soundId, int priority, int loop) {
        if (soundPool != null && active) {
            AudioManager mgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Plays at the music stream's current share of its maximum; at volume 6 of 15 both
            // channels get 0.4.
            float audioMaxVolumn = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            float volumnCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
            float volumnRatio = volumnCurrent / audioMaxVolumn;
            // The roll sound keeps a single stream: the first call starts it and stores its id,
            // and later calls resume that stream, which the spin end and onPause pause.
            if (soundId == soundIds.get(1)) {
                if (streamId == 0) {
                    streamId = soundPool.play(soundId, volumnRatio, volumnRatio, priority, loop,
                            1.0f);
                } else {
                    soundPool.resume(streamId);
                }
            } else {
                // Win and lose sounds start a fresh stream each time and are not tracked.
                soundPool.play(soundId, volumnRatio, volumnRatio, priority, loop, 1.0f);
            }
        }
    }

    /**
     * Draws a wheel at rest: index sits in the second-to-last child, with index + 1 below it and
     * earlier images above, wrapping around the list.
     */
    private void showWheelFrame(LinearLayout locationLayout, LinearLayout animationLayout,
            List<Integer> images, int index) {
        // With 14 images, index 0 and three children this yields 13, 0 and 1 from top to bottom.
        int current = (index + 1) % images.size();
        // 先显示在位置图层不动画上
        for (int i = locationLayout.getChildCount() - 1; i >= 0; i--) {
            ImageView im = (ImageView) locationLayout.getChildAt(i);
            im.setImageResource(images.get(current));
            current = current == 0 ? images.size() - 1 : current - 1;
        }
        // Restarts from the same value so the hidden animation layout is filled the same way from
        // its own last child upward.
        current = (index + 1) % images.size();
        // 显示在动画图层上
        for (int i = animationLayout.getChildCount() - 1; i >= 0; i--) {
            ImageView im = (ImageView) animationLayout.getChildAt(i);
            im.setImageResource(images.get(current));
            current = current == 0 ? images.size() - 1 : current - 1;
        }
        // The animation layout is made INVISIBLE here rather than GONE; the spin code later
        // switches it between VISIBLE and GONE.
        locationLayout.setVisibility(View.VISIBLE);
        animationLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Two variants of the same request: with a stored user object it asks the token-signed lobby
     * endpoint for counters, cost and the wait flag; without one it asks the init endpoint for
     * cost and tickers only.
     */
    private void fetchPatInfo() {
        CustomProgressDialog.showProgressDialog(this, "加载中...");
        // A stored user object is what marks the player as logged in throughout this screen.
        WXUserinfo userinfo = (WXUserinfo) UserPrefs.getObject(this, "wxUserinfos");
        String token = UserPrefs.getString(this, "wxtoken", "");
        ErrorStringRequest request;
        if (userinfo != null) {
            request = new ErrorStringRequest(Method.GET, ApiClient.getInstance().getTokenSignUrl(
                    this, "https://game.example/I/?method=wl.task.pat.lobby", token), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    CustomProgressDialog.hideProgressDialog();
                    LogUtil.log("tag", "with login response = " + response, "");
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        int code = responseJson.getInt("code");
                        // Success fills cost, limits, the wait flag, both tickers and the counters
                        // in that order; a missing key throws JSONException and skips every step
                        // after it.
                        if (code == 0) {
                            JSONObject info = responseJson.getJSONObject("info");
                            spendPower = info.getInt("spend");
                            spendView.setText("每次消耗" + spendPower + "体力");
                            // Both numbers arrive as strings and go through Integer.parseInt.
                            maxFreePower = Integer.parseInt(info.getString("maxFreePower"));
                            // Only "Y" in any case turns the wait on; any other value turns it
                            // off.
                            needsWait = "Y".equalsIgnoreCase(info.getString("wait"));
                            LogUtil.log("tag", "needsWait = " + needsWait, "");
                            // When the server no longer asks for a wait, a countdown already
                            // running is stopped and its overlay hidden.
                            if (!needsWait) {
                                if (waitTimer != null) {
                                    waitTimer.cancel();
                                    waitTimer = null;
                                    waitLayout.setVisibility(View.GONE);
                                }
                            }
                            // Both tickers are rebuilt from scratch, and showPrizeInfo and
                            // showNotice replace whatever chain was running.
                            List<String> prizes = new ArrayList<String>();
                            JSONArray prizeArray = info.getJSONArray("prizeInfo");
                            for (int i = 0; i < prizeArray.length(); i++) {
                                prizes.add(prizeArray.getString(i));
                            }
                            showPrizeInfo(prizes);
                            List<String> notices = new ArrayList<String>();
                            JSONArray noticeArray = info.getJSONArray("notice");
                            for (int i = 0; i < noticeArray.length(); i++) {
                                notices.add(noticeArray.getString(i));
                            }
                            showNotice(notices);
                            // The counters come from the reply, replacing any values restored from
                            // the stored user object.
                            JSONObject userInfo = info.getJSONObject("userInfo");
                            point = Integer.parseInt(userInfo.getString("point"));
                            power = Integer.parseInt(userInfo.getString("power"));
                            score = Integer.parseInt(userInfo.getString("score"));
                            powerView.setText("" + (point + power));
                            scoreView.setText("" + score);
                        } else if (code != 0) {
                            String msg = responseJson.getString("msg");
                            Toast.makeText(PaPaKillActivity.this, msg, Toast.LENGTH_SHORT).show();
                            if (code == -100 || code == -200) {
                                AppUiHelper.clearUserData(PaPaKillActivity.this);
                            }
                        }

                    } catch (JSONException e) {
                        // A malformed reply is reported to the player as no connection.
                        Toast.makeText(PaPaKillActivity.this, R.string.no_internet,
                                Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }, new ToastErrorListener(this));
        } else {
            // The init reply carries no wait flag, so needsWait keeps its current value, which is
            // true until a lobby reply arrives.
            request = new ErrorStringRequest(Method.GET, ApiClient.getInstance().getTaggedUrl(this,
                    "https://game.example/I/?method=wl.task.pat.init"), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    CustomProgressDialog.hideProgressDialog();
                    LogUtil.log("tag", "without login resonse = " + response, "");
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        int code = responseJson.getInt("code");
                        if (code == 0) {
                            JSONObject info = responseJson.getJSONObject("info");
                            spendPower = info.getInt("spend");
                            spendView.setText("每次消耗" + spendPower + "体力");
                            maxFreePower = Integer.parseInt(info.getString("maxFreePower"));
                            LogUtil.log("tag", "needsWait = " + needsWait, "");
                            if (!needsWait) {
                                if (waitTimer != null) {
                                    waitTimer.cancel();
                                    waitTimer = null;
                                    waitLayout.setVisibility(View.GONE);
                                }
                            }
                            List<String> prizes = new ArrayList<String>();
                            JSONArray prizeArray = info.getJSONArray("prizeInfo");
                            for (int i = 0; i < prizeArray.length(); i++) {
                                prizes.add(prizeArray.getString(i));
                            }
                            showPrizeInfo(prizes);
                            List<String> notices = new ArrayList<String>();
                            JSONArray noticeArray = info.getJSONArray("notice");
                            for (int i = 0; i < noticeArray.length(); i++) {
                                notices.add(noticeArray.getString(i));
                            }
                            showNotice(notices);
                            // Without a login the counters are zeroed and the views blanked; score
                            // is left as it was.
                            point = 0;
                            power = 0;
                            powerView.setText("");
                            scoreView.setText("");
                        } else if (code != 0) {
                            String msg = responseJson.getString("msg");
                            Toast.makeText(PaPaKillActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(PaPaKillActivity.this, R.string.no_internet,
                                Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }, new ToastErrorListener(this));
        }
        // Tagged with pageTag like the other requests on this screen.
        PokerApplication.getInstance().addToRequestQueue(request, pageTag);
    }

    /**
     * Silences both audio sources, then saves what the next visit needs: counters and wait
     * deadline into the stored user object, plus the sound flag and wheel positions.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Makes playSound and the music-resume message do nothing while the screen is in the
        // background.
        active = false;
        if (bgMusic != null) {
            bgMusic.pause();
        }
        if (soundPool != null) {
            soundPool.pause(streamId);
        }
        // Counters and the deadline are saved only for a logged-in player; the sound flag and
        // wheel result below are saved in every case.
        WXUserinfo userinfo = (WXUserinfo) UserPrefs.getObject(this, "wxUserinfos");
        if (userinfo != null) {
            userinfo.setPoint(Integer.toString(point));
            userinfo.setPower(Integer.toString(power));
            userinfo.setScore(Integer.toString(score));
            userinfo.setMaxFreePower(Integer.toString(maxFreePower));
            UserPrefs.putObject(this, "wxUserinfos", userinfo);
            // Stores an absolute deadline so time spent away counts; waitSeconds 90 saves now + 90
            // 000 ms, and a finished wait of 0 stores the current time, which onResume turns into
            // no wait.
            long longDelay = System.currentTimeMillis() + waitSeconds * 1000;
            UserPrefs.putLong(this, "papakill.waittime", longDelay);
        }
        UserPrefs.putBoolean(this, "papakill.sound", soundOn);
        // Packs the three indices as zero * 10000 + one * 100 + two, the format onCreate decodes.
        UserPrefs.putInt(this, "papakill.result", wheelZeroIndex * 10000 + wheelOneIndex * 100
                + wheelTwoIndex);
    }

    /**
     * Rebuilds prizeNames and wheelImageIds from the keys of the reply's "prize" object and
     * redraws all three wheels at their stored positions.
     */
    private void fetchPrizeList() {
        ErrorStringRequest request = new ErrorStringRequest(Method.GET, ApiClient.getInstance()
                .getTaggedUrl(this, "https://game.example/I/?method=wl.task.pat.prize"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtil.log("tag", "with prize list resonse = " + response, "");
                        try {
                            JSONObject responseJson = new JSONObject(response);
                            int code = responseJson.getInt("code");
                            if (code == 0) {
                                JSONObject prize = responseJson.getJSONObject("prize");
                                // The wheel order follows the order the JSON object's keys iterate
                                // in, and a wheel index means the same prize only as long as that
                                // order is the same.
                                Iterator<String> keys = prize.keys();
                                Map<String, Integer> prizeImages = buildPrizeImageMap();
                                Map<String, Integer> prizes = new HashMap<String, Integer>();
                                prizeNames = new ArrayList<String>();
                                wheelImageIds = new ArrayList<Integer>();
                                while (keys.hasNext()) {
                                    String key = keys.next();
                                    // "fail" in any case is the losing outcome, not a prize, so it
                                    // gets no wheel image.
                                    if (!key.equalsIgnoreCase("fail")) {
                                        Integer image = prizeImages.get(key);
                                        prizes.put(key, image);
                                        prizeNames.add(key);
                                        wheelImageIds.add(image);
                                    }
                                }

                                // Each wheel is drawn at the index restored in onCreate or set by
                                // the last pull.
                                showWheelFrame(zeroLocationLayout, zeroAnimationLayout,
                                        wheelImageIds, wheelZeroIndex);
                                showWheelFrame(oneLocationLayout, oneAnimationLayout,
                                        wheelImageIds, wheelOneIndex);
                                showWheelFrame(twoLocationLayout, twoAnimationLayout,
                                        wheelImageIds, wheelTwoIndex);
                            } else if (code != 0) {
                                String msg = responseJson.getString("msg");
                                Toast.makeText(PaPaKillActivity.this, msg, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(PaPaKillActivity.this, R.string.no_internet,
                                    Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }, new ToastErrorListener(this));
        PokerApplication.getInstance().addToRequestQueue(request, pageTag);

    }

     /**
      * Shows the first line at once and starts the 2-second ticker only when there are at least
      * two lines; an empty or null list becomes a single placeholder line.
      */
     private void showPrizeInfo(List<String> prizeInfo) {
     if (prizeInfo == null) {
     prizeInfo = new ArrayList<String>();
     prizeInfo.add("暂无中奖信息");
     } else {
     if (prizeInfo.size() == 0) {
     prizeInfo.add("暂无中奖信息");
     }
     }
     // Drops a pending tick from a previous list so only one chain runs.
     papaHandler.removeMessages(PaPaKillHandler.MSG_PRIZE_TICKER);
     // With one line the text stays fixed and no tick is posted.
     if (prizeInfo.size() == 1) {
     prizeInfoDownView.setText(prizeInfo.get(0));
     } else {
     prizeInfoDownView.setText(prizeInfo.get(0));
     prizeInfoIndex = 1;
     prizeInfoIdleView.setVisibility(View.INVISIBLE);
     papaHandler.sendEmptyMessageDelayed(PaPaKillHandler.MSG_PRIZE_TICKER, 2000);
     }
     prizeInfoList = prizeInfo;
    }

    /**
     * Shows the first notice and starts the 5-second ticker, which runs even with a single notice;
     * an empty or null list becomes a placeholder.
     */
    private void showNotice(List<String> notices) {
        if (notices == null) {
            notices = new ArrayList<String>();
            notices.add("暂无系统信息");
        } else {
            if (notices.size() == 0) {
                notices.add("暂无系统信息");
            }
        }

        // Keeps a second showNotice call from starting a second chain.
        papaHandler.removeMessages(PaPaKillHandler.MSG_NOTICE_TICKER);
        // The upper view holds the current notice and the lower view stays hidden until the first
        // tick brings in the next one.
        noticeUpView.setText(notices.get(0));
        noticeDownView.setVisibility(View.GONE);
        noticeIndex = 1;
        papaHandler.sendEmptyMessageDelayed(PaPaKillHandler.MSG_NOTICE_TICKER, 5000);
        noticeList = notices;
    }

    /**
     * Restarts background music whenever the window regains focus, for example after a dialog
     * closes, as long as sound is on; bgmAllowed is not checked here.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (bgMusic != null && soundOn) {
                bgMusic.start();
            }
        }
    }

    /**
     * Rebuilds the wait countdown from the deadline saved in onPause and shows the overlay if time
     * is left.
     */
    @Override
    protected void onResume() {
        super.onResume();
        active = true;
        // 0 means no deadline saved or the last countdown finished.
        long longWaitTime = UserPrefs.getLong(this, "papakill.waittime", 0L);
        if (longWaitTime > 0) {
            long nowTime = System.currentTimeMillis();
            // A deadline 45 500 ms ahead gives 45 seconds; a deadline already passed gives zero or
            // a negative value, which the check below treats as no wait.
            waitSeconds = (int) ((longWaitTime - nowTime) / 1000);
        }
        // needsWait still holds its default true on the first resume, because the lobby reply has
        // not arrived yet.
        if (needsWait && waitEnabled && waitSeconds > 0) {
            if (waitTimer != null) {
                waitTimer.cancel();
                waitTimer = null;
            }
            // Replaces the timer so only one countdown updates waitSeconds and the overlay.
            waitTimer = new CountDownTimer(waitSeconds * 1000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    waitSeconds = (int) (millisUntilFinished / 1000);
                    int minutes = waitSeconds / 60;
                    String minuteStr = minutes < 10 ? "0" + minutes : Integer.toString(minutes);
                    int seconds = waitSeconds % 60;
                    String secondStr = seconds < 10 ? "0" + seconds : Integer.toString(seconds);
                    waitTimeView.setText(minuteStr + ":" + secondStr);
                }

                @Override
                public void onFinish() {
                    waitLayout.setVisibility(View.GONE);
                    waitSeconds = 0;
                    // Clears the saved deadline so the next resume does not start a countdown.
                    UserPrefs.putLong(PaPaKillActivity.this, "papakill.waittime", 0L);
                }
            };
            waitTimer.start();
            waitLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must be called with the cost already deducted and spinState at 0, as onClick does; every
     * failure path resets spinState and refunds the cost.
     */
    private void requestPlay() {
        // Without a prize list there is nothing to land on, so the list is fetched again and the
        // pull is undone.
        if (prizeNames == null || wheelImageIds == null) {
            fetchPrizeList();
            spinState = -1;
            restoreSpentPower();
            return;
        }
        // The play endpoint is signed with the stored token.
        String token = UserPrefs.getString(this, "wxtoken", "");
        ErrorStringRequest request = new ErrorStringRequest(Method.GET, ApiClient.getInstance()
                .getAccessTagUrl(this, "https://game.example/I/?method=wl.task.pat.play", token),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtil.log("tag", "with prize result resonse = " + response, "");
                        try {
                            JSONObject responseJson = new JSONObject(response);
                            int code = responseJson.getInt("code");
                            // Any non-zero code undoes the pull; code 4 also leaves the screen,
                            // and -100 or -200 clear the stored user data.
                            if (code != 0) {
                                spinState = -1;
                                restoreSpentPower();
                                String msg = responseJson.getString("msg");
                                Toast.makeText(PaPaKillActivity.this, msg, Toast.LENGTH_SHORT)
                                        .show();
                                if (code == 4) {
                                    goBack();
                                }
                                if (code == -100 || code == -200) {
                                    AppUiHelper.clearUserData(PaPaKillActivity.this);
                                }
                            } else {
                                // prize_id is read from the top level of the reply, not from the
                                // "prize" object.
                                JSONObject prize = responseJson.getJSONObject("prize");
                                String prizeName = prize.getString("prize");
                                prizeId = responseJson.getString("prize_id");
                                // A loss draws three random positions, each a number 0 to 99 taken
                                // modulo the image count; with 14 images a draw of 57 gives 1.
                                if (prizeName.equalsIgnoreCase("fail")) {
                                    wheelZeroIndex = (int) (Math.random() * 100)
                                            % wheelImageIds.size();
                                    wheelOneIndex = (int) (Math.random() * 100)
                                            % wheelImageIds.size();
                                    wheelTwoIndex = (int) (Math.random() * 100)
                                            % wheelImageIds.size();
                                    // Re-rolls the third wheel until the three are not all equal,
                                    // since equal wheels are what the spin end treats as a win.
                                    while (wheelTwoIndex == wheelOneIndex
                                            && wheelTwoIndex == wheelZeroIndex) {
                                        wheelTwoIndex = (int) (Math.random() * 100)
                                                % wheelImageIds.size();
                                    }
                                } else {
                                    // A win puts all three wheels on the prize's position in
                                    // prizeNames.
                                    wheelZeroIndex = prizeNames.indexOf(prizeName);
                                    wheelOneIndex = wheelZeroIndex;
                                    wheelTwoIndex = wheelZeroIndex;
                                }
                                // Server totals replace the locally deducted ones; the views keep
                                // the deducted figures until the last wheel stops.
                                power = Integer.parseInt(responseJson.getString("power"));
                                point = Integer.parseInt(responseJson.getString("point"));
                                score = Integer.parseInt(responseJson.getString("score"));
                                // The new wait is stored now but starts counting only when the
                                // last wheel stops.
                                waitSeconds = Integer.parseInt(responseJson.getString("waitTime"));
                                // Background music pauses for the spin even when sound is off, and
                                // stays off until MSG_RESUME_MUSIC or a focus change restarts it.
                                if (bgMusic != null) {
                                    bgMusic.pause();
                                }
                                // Loops the roll sound until the last wheel's end pauses it.
                                if (soundOn) {
                                    playSound(soundIds.get(1), 1, -1);
                                    bgmAllowed = false;
                                }
                                // spinState is already 0 from onClick, so this message starts the
                                // first wheel.
                                papaHandler.sendEmptyMessage(PaPaKillHandler.MSG_WHEEL);
                            }
                        } catch (JSONException e) {
                            spinState = -1;
                            restoreSpentPower();
                            Toast.makeText(PaPaKillActivity.this, R.string.no_internet,
                                    Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    // A network or HTTP failure undoes the pull the same way as a failed reply.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CustomProgressDialog.hideProgressDialog();
                        Toast.makeText(PaPaKillActivity.this,
                                ApiErrors.getErrorMessage(error, PaPaKillActivity.this),
                                Toast.LENGTH_SHORT).show();
                        restoreSpentPower();
                        spinState = -1;
                    }
                });
        PokerApplication.getInstance().addToRequestQueue(request, pageTag);
    }

    /** Gives back the power and points a pull took on the screen when no spin comes of it. */
    private void restoreSpentPower() {
        // With spendPower 10, power 4 and point 50, onClick left point 44, power 0 and unpaidPower
        // 6; this adds 6 back to point and 4 to power, restoring 50 and 4. When unpaidPower is 0
        // the whole cost goes back to power.
        if (unpaidPower > 0) {
            point += unpaidPower;
            power += (spendPower - unpaidPower);
        } else {
            power += spendPower;
        }
        powerView.setText("" + (point + power));
    }

    /**
     * Releases both audio players, stops the countdown and drops pending wheel and ticker messages
     * so none reach a closed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bgMusic != null) {
            bgMusic.release();
            bgMusic = null;
        }
        if (waitTimer != null) {
            waitTimer.cancel();
            waitTimer = null;
        }
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        // Message 10 and MSG_RESUME_MUSIC are not removed here; the handler's weak reference
        // covers them.
        if (papaHandler != null) {
            papaHandler.removeMessages(PaPaKillHandler.MSG_WHEEL);
            papaHandler.removeMessages(PaPaKillHandler.MSG_NOTICE_TICKER);
            papaHandler.removeMessages(PaPaKillHandler.MSG_PRIZE_TICKER);
        }
    }

    /**
     * Handles the return from a screen launched for a result: request 100 with result 300 reloads
     * the counters from the stored user object and fetches lobby data again, or blanks the
     * counters when no user is stored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.log("tag", "requestCode = " + requestCode + ", resultCode = " + resultCode, "");
        WXUserinfo userinfo = (WXUserinfo) UserPrefs.getObject(this, "wxUserinfos");
        // 100 and 300 are the request and result codes this screen responds to; any other pair
        // changes nothing.
        if (requestCode == 100 && resultCode == 300) {
            WXUserinfo user = (WXUserinfo) UserPrefs.getObject(this, "wxUserinfos");
            if (user != null) {
                point = Integer.parseInt(user.getPoint());
                power = Integer.parseInt(user.getPower());
                score = Integer.parseInt(user.getScore());
                powerView.setText("" + (point + power));
                scoreView.setText("" + score);
                fetchPatInfo();
            } else {
                powerView.setText("");
                scoreView.setText("");
                LogUtil.log("tag", "user = null", "");
            }
        }
    }

    /**
     * Pairs each prize key with its drawable by array position, so both arrays must stay the same
     * length and in matching order; keys the server sends that are not listed here map to null.
     */
    public Map<String, Integer> buildPrizeImageMap() {
        Map<String, Integer> prizeImages = new HashMap<String, Integer>();
        String[] prizeIds = {
                "power2", "score2000", "power100", "score4", "score1000", "power5", "score10",
                "score200", "power10", "score100", "power20", "score20", "power50", "score40"
        };
        Integer[] imageIds = {
                R.drawable.papakill_prize_power2_win, R.drawable.papakill_prize_score2000,
                R.drawable.papakill_prize_power100_win, R.drawable.papakill_prize_score4,
                R.drawable.papakill_prize_score1000, R.drawable.papakill_prize_power5_win,
                R.drawable.papakill_prize_score10, R.drawable.papakill_prize_score200,
                R.drawable.papakill_prize_power10_win, R.drawable.papakill_prize_score100,
                R.drawable.papakill_prize_power20_win, R.drawable.papakill_prize_score20,
                R.drawable.papakill_prize_power50_win, R.drawable.papakill_prize_score40
        };
        // Later keys would overwrite earlier ones if a key appeared twice.
        for (int i = 0; i < prizeIds.length; i++) {
            prizeImages.put(prizeIds[i], imageIds[i]);
        }
        return prizeImages;
    }

    /**
     * Reads the stored user object on every click because the pull and add-power buttons need a
     * login and open the login screen without one.
     */
    @Override
    public void onClick(final View view) {
        WXUserinfo user = (WXUserinfo) UserPrefs.getObject(this, "wxUserinfos");
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.btnPat:
                // Without a login the pull opens WXEntryActivity with typeWaper 5 and goes no
                // further.
                if (user == null) {
                    bundle.putInt("typeWaper", 5);
                    openActivityWithBundleExitFlag(WXEntryActivity.class, bundle, true,
                            ActivityExit.DisFinishAndClearTop, true);
                    break;
                }
                // The cost can be paid from power and point together, so the check is against
                // their sum.
                if (point + power < spendPower) {
                    Toast.makeText(PaPaKillActivity.this,
                            R.string.papakill_power_not_enough_tip, Toast.LENGTH_SHORT).show();
                    break;
                }
                // Taps during a spin do nothing, since spinState is only -1 when idle.
                if (spinState == -1) {
                    // An active wait blocks the pull and offers a dialog whose button opens the
                    // add-power screen; needsWait is not part of this check.
                    if (waitSeconds > 0 && waitEnabled) {
                        AppUiHelper.showCustomButtonDialog(this,
                                getString(R.string.papakill_dialog_downloadApplication),
                                getString(R.string.papakill_dialog_downloadApplication_content),
                                getString(R.string.papakill_dialog_downloadApplication_which),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        MobclickAgent.onEvent(PaPaKillActivity.this, "papa_addHP");
                                        openActivityWithBundleExitFlag(
                                                PhysicalStrengthActivity.class, null, true,
                                                ActivityExit.DisFinishAndClearTop, true);
                                    }
                                }, null, true, false);
                    } else {
                        // Power pays first; point only covers the shortfall, recorded in
                        // unpaidPower for a refund. With spendPower 10, power 4 and point 50,
                        // power becomes 0, unpaidPower 6 and point 44, shown as 44.
                        if (power >= spendPower) {
                            power -= spendPower;
                            unpaidPower = 0;
                        } else {
                            unpaidPower = (spendPower - power);
                            point = point + power - spendPower;
                            power = 0;
                        }
                        powerView.setText("" + (point + power));
                        MobclickAgent.onEvent(this, "papa_start");
                        // Marks the pull as started before the request so a second tap cannot
                        // start another one.
                        spinState = 0;
                        requestPlay();
                    }
                }
                break;
            case R.id.btnBack:
                goBack();
                break;
            case R.id.btnSound:
                // The button toggles, and selected means muted.
                boolean selected = !soundButton.isSelected();
                soundButton.setSelected(selected);
                // Muting only pauses the track, so unmuting resumes where it stopped.
                if (selected) {
                    soundOn = false;
                    if (bgMusic != null) {
                        bgMusic.pause();
                    }
                } else {
                    soundOn = true;
                    // The player may be null if the screen opened with sound off, so it is created
                    // on the first unmute.
                    if (bgMusic == null) {
                        bgMusic = MediaPlayer.create(this, R.raw.background);
                        bgMusic.setLooping(true);
                    }
                    // While a roll or result sound holds bgmAllowed false, unmuting waits for
                    // MSG_RESUME_MUSIC to start the track.
                    if (bgmAllowed) {
                        bgMusic.start();
                    }
                }
                // Saved at once as well as in onPause.
                UserPrefs.putBoolean(this, "papakill.sound", soundOn);
                break;
            // Opens the help page with its URL and background passed in the bundle.
            case R.id.btnHelp:
                MobclickAgent.onEvent(this, "papa_help");
                bundle.putString("url", "http://mobile.example/client/pat.html");
                bundle.putInt("bg_resid", R.drawable.auto_bg);
                openActivityBundleFlags(WaperHelpActivity.class, bundle, true, false, false);
                break;
            case R.id.rlEnterFruitKill:
                openActivityWithBundleExit(FruitKillActivity.class, null, true,
                        ActivityExit.DisFinishAndClearTop);
                break;
            // Same login gate as the pull button before opening the add-power screen.
            case R.id.btnAddPower:
                if (user == null) {
                    bundle.putInt("typeWaper", 5);
                    openActivityWithBundleExitFlag(WXEntryActivity.class, bundle, true,
                            ActivityExit.DisFinishAndClearTop, true);
                    break;
                }
                MobclickAgent.onEvent(PaPaKillActivity.this, "papa_addHP");
                openActivityWithBundleExitFlag(PhysicalStrengthActivity.class, null, true,
                        ActivityExit.DisFinishAndClearTop, true);
                break;

            default:
                break;
        }
    }

    /**
     * All setup happens in onCreate, so this stays empty.
     */
    @Override
    public void initViews() {

    }

    /**
     * Listeners are attached in onCreate, so this stays empty.
     */
    @Override
    public void initListeners() {

    }

    /**
     * Data is loaded by fetchPrizeList and fetchPatInfo from onCreate, so this stays empty.
     */
    @Override
    public void initData() {

    }

}
