/*
 * Runs a fruit-machine betting game: the player stakes credit on eight multiplier items, the
 * server decides the prize, and a cursor is animated around a ring of board cells until it lands
 * on a cell of that prize. Touches and taps place stakes against the on-screen score. Start sends
 * them through submitGame, whose response picks the target cell and calls startRound, where a
 * Timer thread counts ticks and posts MSG_ROLL messages that GameHandler applies on the UI thread.
 * When the roll stops, GameHandler blinks the result and then either rolls again from a luck cell
 * or calls showResult, which compares the server score with the shown score. After a win the
 * player may guess small or large through requestLuck, which rolls a number toward a
 * server-derived target, or press Start to take the prize; isBusy, isReady and betsPending steer
 * what each next input does.
 */
package com.zendevo.myplay.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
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
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Buttons register this activity as their click listener, so onClick below handles all of them.
 * The bet strip, the board cells and the guess number are driven from instance fields shared by
 * the touch listener, the click handler, the network callbacks, GameHandler and the roll
 * TimerTask.
 */
public class FruitKillActivity extends BaseAdActivity {

    // views from main layout
    private RelativeLayout gameLayout;         // main game board
    /**
     * Its background is switched between the prized and normal drawables on each blink after a
     * win.
     */
    private View prizeLayout;
    private Button backButton;
    private Button startButton;
    private Button soundButton;
    private Button helpButton;
    private TextView prizeScoreText;
    private TextView myScoreText;
    private Button betAllButton;
    private Button addScoreButton;
    private TextView gameHintText;
    private TextView guessValueText;
    private Button guessLargeButton;
    private Button guessSmallButton;

    private View betItemsView;                 // touch area before starting the game
    private View betSelectorView;              // movable selector to indicate the active bet
    private LinearLayout betValuesLayout;      // layout for bet values

    // cells in game board
    private List<View> gameCells;

    // value of cells in game board
    private List<Integer> cellValues;

    // payout multipliers of the bet items, in the order of the bet strip
    private List<Integer> betAmounts;

    // stake count per bet item index
    private SparseIntArray betCounts;

    // index that points to the cell in game board that will be settled
    private int prizeIndex;

    /**
     * Score as last reported by the server. The on-screen score in myScoreText is lowered locally
     * as stakes are placed while this value stays put, and hasWon decides a win by comparing the
     * two.
     */
    private int myScore;

    // cell to move to after landing on a luck cell
    private int luckPrizeIndex;

    /**
     * Identifier from the last play response; requestLuck sends it so the guess refers to that
     * game.
     */
    private String prizeId;

    // 竞猜大小的选择，滚动时也作为显示的数字
    private int guessNumber;

    private final int initialSpend = 1; // used by default when starting activity
    /**
     * Starts as the "spend" intent extra (default initialSpend) and is replaced by the server's
     * fruit_spend value once loadUserInfo succeeds.
     */
    private int spendPerPress = initialSpend;

    /**
     * Null means no logged-in user; Start, Bet All, Add Score and the bet strip then open
     * WXEntryActivity with typeWaper 7 instead of acting.
     */
    private WXUserinfo userInfo;

    /**
     * Set from the play response; MSG_SETTLE checks it to run a second board roll to
     * luckPrizeIndex before any result is shown.
     */
    private boolean isLuckPrize;   // if this is a luck prize, use luckPrizeIndex

    /**
     * Seeded with the current time; used to choose among several cells of the same value and to
     * pick the guess target.
     */
    private Random random;

    /**
     * Index into gameCells of the highlighted cell; it persists between rounds, so each roll
     * continues from where the last one stopped.
     */
    private int cursorIndex;       // on game board
    /**
     * Set while a roll or a network request is in progress; clicks, the bet strip touch and
     * startRound all return early while it is true.
     */
    private boolean isBusy;        // locks on movement

    /**
     * Values of guessMode: modeSmall rolls the board cursor, modeLarge rolls the guess number.
     * requestLuck also compares the player's choice in guessNumber (1 or 2) against modeSmall.
     */
    private final int modeSmall = 1;
    private final int modeLarge = 2;

    /**
     * Upper bound on stakes per bet item checked by the bet strip touch and by Bet All.
     */
    private final int maxBetCount = 99;

    private final int stateIdle = 1;
    private final int stateGuess = 2;

    /**
     * False only after a win that has not been collected; in that state Start resets the display
     * instead of starting a game.
     */
    private boolean isReady = true;   // whether the next start begins a fresh round
    /**
     * True after a round settles: betCounts still holds the stakes so Start can replay them, while
     * any new stake clears them first.
     */
    private boolean betsPending = false;  // whether the bets of the finished round are still kept
    /**
     * Starts as modeSmall; startRound overwrites it for each roll.
     */
    private int guessMode = 1;

    /**
     * The timer thread is kept across rounds; only the task is cancelled and recreated per roll.
     */
    private Timer timer;
    private TimerTask timerTask;

    private final int rollDelayLimit = 20;      // timer period in ms
    private final int topSpeedSpins = 50;    // ticks at top speed before stopping is allowed
    private final int speedLimit = 15;             // starting tick limit; exceeding it stops the roll
    private final int minTickLimit = 3;        // tick limit at top speed

    // termination counters
    private int tick;              // ticks before next movement
    private int tickLimit;         // ticks before speedup/stopping movement
    private int tickStep;          // acceleration (opposite direction when braking)
    private int spinCount;             // number of cells to travel before termination allowed


    /**
     * GameHandler holds the activity only through a weak reference, so delayed messages still
     * queued after the activity is gone are dropped instead of touching it.
     */
    private Handler gameHandler = new GameHandler(this);

    /**
     * Runs the board animation and the result display on the UI thread.
     */
    private static class GameHandler extends Handler {
        // message types for the game states
        public static final int MSG_ROLL = 1;      // advance the board cursor or the guess number
        public static final int MSG_SETTLE = 2;    // show the win/lose indicator
        public static final int MSG_BLINK_ON = 3;  // blink index of settled items
        public static final int MSG_BLINK_OFF = 4; // blink index of settled items
        public static final int MSG_MUSIC_RESUME = 5;  // resume background music

        /**
         * Looked up on every message; a cleared reference skips all handling.
         */
        private WeakReference<FruitKillActivity> activityRef;

        /**
         * Counts blink cycles in the MSG_SETTLE, MSG_BLINK_ON, MSG_BLINK_OFF loop; reset to 0 when
         * the result is applied so the next round blinks again.
         */
        private int blinkCount = 0;
        /**
         * With 100 ms on and 100 ms off per blink, three blinks hold the result for about 600 ms
         * before it is applied.
         */
        private final int maxBlinks = 3;

        GameHandler(FruitKillActivity activity) {
            activityRef = new WeakReference<FruitKillActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The activity may have been destroyed while messages were queued; nothing is done in
            // that case.
            FruitKillActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_ROLL:
                        // advance the cursor on the board, or the number in guess mode
                        if (activity.guessMode == activity.modeSmall) {
                            // Clears the old cell, steps one cell forward with wraparound, and
                            // highlights the new one; resetting tick makes the timer wait a full
                            // tickLimit before posting the next step.
                            activity.gameCells.get(activity.cursorIndex).setBackgroundDrawable(null);
                            activity.cursorIndex = (activity.cursorIndex + 1) % activity.gameCells.size();
                            activity.gameCells.get(activity.cursorIndex).setBackgroundResource(R.drawable.fruitkill_game_selector);
                            activity.tick = 0;
                        } else {
                            // The guess display counts 0 to 13 and wraps, so a value of 13 goes to
                            // 00.
                            activity.guessNumber = (activity.guessNumber + 1) % 14;
                            activity.guessValueText.setText(activity.formatScore(activity.guessNumber, 2));
                        }
                        break;
                    case MSG_SETTLE:
                        // Termination conditions are met and settle the winner/loser
                        if (blinkCount < maxBlinks) {
                            sendEmptyMessage(MSG_BLINK_ON);
                        } else {
                            blinkCount = 0;
                            // Pausing rather than stopping lets playSound resume the same looping
                            // roll stream next round.
                            if (activity.soundPool != null) {
                                activity.soundPool.pause(activity.rollStreamId);
                            }

                            // A luck cell triggers a second board roll to the cell picked for the
                            // real prize; isBusy must be cleared first because startRound returns
                            // immediately while it is set.
                            if (activity.isLuckPrize) {
                                activity.prizeIndex = activity.luckPrizeIndex;
                                activity.isLuckPrize = false;
                                activity.isBusy = false;
                                activity.startRound(activity.modeSmall);
                            } else {
                                // Win plays sound id 3 and holds background music for 2 s, loss
                                // plays id 2 and holds it for 1 s; MSG_MUSIC_RESUME then allows
                                // and restarts the music.
                                if (activity.hasWon()) {
                                    if (activity.soundEnabled) {
                                        activity.playSound(activity.soundIds.get(3), 2, 0);
                                    }
                                    activity.musicAllowed = false;
                                    sendEmptyMessageDelayed(MSG_MUSIC_RESUME, 2000L);
                                    activity.showResult(true);
                                } else {
                                    if (activity.soundEnabled) {
                                        activity.playSound(activity.soundIds.get(2), 2, 0);
                                    }
                                    activity.musicAllowed = false;
                                    sendEmptyMessageDelayed(MSG_MUSIC_RESUME, 1000L);
                                    activity.showResult(false);
                                }
                                // betsPending keeps betCounts so the next Start can replay the
                                // same stakes without placing them again.
                                activity.isBusy = false;
                                activity.betsPending = true;
                            }
                        }
                        break;
                    case MSG_BLINK_ON:
                        blinkCount++;
                        // The prize panel only blinks on a win; on a loss only the board cell
                        // blinks.
                        if (activity.hasWon()) {
                            activity.prizeLayout.setBackgroundResource(R.drawable.fruitkill_prize_bg_prized);
                        }

                        // The board cell blinks only in board mode; in guess mode the number text
                        // is left as it stopped.
                        if (activity.guessMode == activity.modeSmall) {
                            activity.gameCells.get(activity.cursorIndex).setBackgroundDrawable(null);
                        }
                        sendEmptyMessageDelayed(MSG_BLINK_OFF, 100L);
                        break;
                    case MSG_BLINK_OFF:
                        if (activity.hasWon()) {
                            activity.prizeLayout.setBackgroundResource(R.drawable.fruitkill_prize_bg);
                        }

                        if (activity.guessMode == activity.modeSmall) {
                            activity.gameCells.get(activity.cursorIndex).setBackgroundResource(R.drawable.fruitkill_game_selector);
                        }
                        sendEmptyMessageDelayed(MSG_SETTLE, 100L);
                        break;
                    case MSG_MUSIC_RESUME:
                        activity.musicAllowed = true;
                        // Music restarts only if the activity is in the foreground, sound is on
                        // and a player exists; otherwise onResume or the sound button starts it
                        // later.
                        if (activity.isResumed && activity.soundEnabled && activity.bgMusicPlayer != null) {
                            activity.bgMusicPlayer.start();
                        }
                        break;
                }
            }
        }
    }

    /**
     * Preference key that makes the picture guide show only on the first launch.
     */
    private final String firstRunKey = "fruit.kill.isFirst";
    private boolean isResumed = false;

    /* background music */
    private MediaPlayer bgMusicPlayer;

    /* Sound effects */
    private final String soundPrefKey = "fruitkill.needsound";
    /**
     * Loaded from soundPrefKey in onCreate and saved whenever the sound button is toggled.
     */
    private boolean soundEnabled = true;
    /**
     * Cleared while a roll runs and until MSG_MUSIC_RESUME fires, so neither onResume nor the
     * sound button restarts music over the roll or the result sound.
     */
    private boolean musicAllowed = true;

    private SoundPool soundPool;
    /**
     * Zero until the first roll sound is played; afterwards it is the stream that playSound
     * resumes and settlement and onPause pause.
     */
    private int rollStreamId;
    private SparseIntArray soundIds;  // 1=roll, 2=lose, 3=win


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_fruitkill);

        backButton = (Button) findViewById(R.id.btnBack);
        backButton.setOnClickListener(this);
        soundButton = (Button) findViewById(R.id.btnSound);
        soundButton.setOnClickListener(this);
        helpButton = (Button) findViewById(R.id.btnHelp);
        helpButton.setOnClickListener(this);
        prizeLayout = findViewById(R.id.llPrize);
        prizeScoreText = (TextView) findViewById(R.id.tvPrizeScore);
        myScoreText = (TextView) findViewById(R.id.tvMyScore);
        addScoreButton = (Button) findViewById(R.id.btnAddScore); // 添加积分button
        addScoreButton.setOnClickListener(this);  // 点击事件
        gameHintText = (TextView) findViewById(R.id.tvGameHint);
        gameLayout = (RelativeLayout) findViewById(R.id.rlGame);
        // The board is made square, with its side from getBoardSize.
        RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) gameLayout.getLayoutParams();
        rlParams.width = getBoardSize();
        rlParams.height = rlParams.width;
        gameLayout.setLayoutParams(rlParams);
        guessValueText = (TextView) findViewById(R.id.tvGuessValue);

        betAllButton = (Button) findViewById(R.id.btnBetAll);
        betAllButton.setOnClickListener(this);

        betAllButton.setEnabled(true);  //初始压注全部按钮

        guessSmallButton = (Button) findViewById(R.id.btnGuessLittle);
        guessSmallButton.setOnClickListener(this);
        // Guess buttons stay disabled until a board win, and Start stays disabled until at least
        // one stake is placed.
        guessSmallButton.setEnabled(false);
        guessLargeButton = (Button) findViewById(R.id.btnGuessLarge);
        guessLargeButton.setOnClickListener(this);
        guessLargeButton.setEnabled(false);
        startButton = (Button) findViewById(R.id.btnStart);
        startButton.setOnClickListener(this);
        startButton.setEnabled(false);
        betValuesLayout = (LinearLayout) findViewById(R.id.llBetItemValues);
        betItemsView = findViewById(R.id.vBetItems);
        betSelectorView = findViewById(R.id.vBetItemSelector);

        betItemsView.setEnabled(true);

        /*
         * 押注项触摸事件：按下时给所按的押注项加注并选中同倍率的格子，
         * 抬起时恢复光标所在格子的选中状态
         */
        betItemsView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches are ignored while a roll or request is running; returning false also
                // means the UP of this gesture is not delivered here.
                if (isBusy) return false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        int touchX = (int) event.getX();
                        int touchY = (int) event.getY();

                        // A new stake after a settled round starts a fresh bet set, so the kept
                        // stakes are dropped and Start waits for a new one.
                        if (betsPending) {
                            // clear selections from previous game state
                            betCounts.clear();
                            betsPending = false;
                            startButton.setEnabled(false);
                        }

                        // Only the x coordinate picks the item: the strip is one row of eight
                        // equal widths.
                        int betIndex = getBetIndex(touchX, touchY);
                        TextView betItemText = (TextView) betValuesLayout.getChildAt(betIndex);
                        int paymentAmount = betAmounts.get(betIndex);
                        int betCount = betCounts.get(betIndex, 0);

                        // move the selector to the touched item
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) betSelectorView.getLayoutParams();
                        // The selector is moved under the touched item by a left margin of
                        // cellSize times the index and sized to one square item.
                        lp.setMargins(getCellSize() * betIndex, 0, 0, 0);
                        lp.width = getCellSize();
                        lp.height = lp.width;
                        betSelectorView.setLayoutParams(lp);

                        betSelectorView.setVisibility(View.VISIBLE);

                        // 取消背景选中
                        gameCells.get(cursorIndex).setBackgroundDrawable(null);

                        // 将棋盘中赔率等于所押项的格子背景选中
                        for (int i = 0; i < cellValues.size(); i++) {
                            if (cellValues.get(i) == paymentAmount) {
                                gameCells.get(i).setBackgroundResource(R.drawable.fruitkill_game_selector);
                            }
                        }

                        if (betCount <= maxBetCount) {     //可选条件：当前底注
                            if (userInfo == null){
                                Bundle bundle = new Bundle();
                                bundle.putInt("typeWaper", 7);
                                openActivityWithBundleExitFlag(WXEntryActivity.class, bundle, true, ActivityExit.DisFinishAndClearTop, true);
                                return true;
                            }
                            // The shown score is the remaining credit while betting; a stake
                            // lowers only the text, and myScore changes only when the server
                            // replies.
                            int shownScore = Integer.parseInt(myScoreText.getText().toString());
                            // With spendPerPress 1 and a shown score of 00003, three presses
                            // succeed and the fourth opens the low-credit dialog.
                            if (shownScore >= spendPerPress) {
                                betItemText.setText(formatScore(betCount + 1, 2));     // 底注加一，并显示在底注处
                                myScoreText.setText(formatScore(shownScore - spendPerPress, 5));              // 我的积分减去每次消耗
                                betCounts.put(betIndex, betCount + 1);
                                startButton.setEnabled(true);   // 开始按钮可点击
                            } else {
                                // 积分不足对话框
                                AppUiHelper.showCustomButtonDialog(FruitKillActivity.this,  "积分不足","积分不足，前往啪啪杀获得更多积分", "获得积分",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                openActivityWithBundleExitFlag(PaPaKillActivity.class, null, true, ActivityExit.DisFinishAndClearTop, true);
                                            }
                                        } , null, true, false);

                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // On release the selector and the item highlights are removed and only the
                        // cursor cell is highlighted again.
                        betSelectorView.setVisibility(View.GONE);
                        for (int i = 0; i < cellValues.size(); i++) {
                            gameCells.get(i).setBackgroundDrawable(null);
                        }
                        gameCells.get(cursorIndex).setBackgroundResource(R.drawable.fruitkill_game_selector);
                        gameCells.get(cursorIndex).performClick();
                        return false;
                }

                // Consuming ACTION_DOWN is what makes Android deliver the matching ACTION_UP to
                // this listener.
                return true;
            }
        });

        // The board cells are collected into one clockwise ring: top row left to right, right
        // column downward, bottom row right to left, left column upward, so index plus one is
        // always the next cell around and the order matches boardValues.
        gameCells = new ArrayList<View>();

        // add game cell items to local list
        LinearLayout parent = (LinearLayout) findViewById(R.id.llTop);
        View child;
        for (int i = 0; i < parent.getChildCount(); i++) {
            child = parent.getChildAt(i);
            child = layoutCell(child);
            gameCells.add(child);
        }

        parent = (LinearLayout) findViewById(R.id.llRight);
        for (int i = 0; i < parent.getChildCount(); i++) {
            child = parent.getChildAt(i);
            child = layoutCell(child);
            gameCells.add(child);
        }

        parent = (LinearLayout) findViewById(R.id.llBottom);
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            child = parent.getChildAt(i);
            child = layoutCell(child);
            gameCells.add(child);
        }

        parent = (LinearLayout) findViewById(R.id.llLeft);
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            child = parent.getChildAt(i);
            child = layoutCell(child);
            gameCells.add(child);
        }

        // set font face
        Typeface digitFont = Typeface.createFromAsset(getAssets(), "fonts/digifaw.ttf");
        prizeScoreText.setTypeface(digitFont);
        prizeScoreText.setText(formatScore(0, 5));
        myScoreText.setTypeface(digitFont);

        guessValueText.setTypeface(digitFont);
        guessValueText.setText(formatScore(0, 2));

        // initialise bet items
        TextView valueText;
        for (int i = 0; i < betValuesLayout.getChildCount(); i++) {
            valueText = (TextView) betValuesLayout.getChildAt(i);
            valueText.setTypeface(digitFont);
            valueText.setText(formatScore(0, 2));
        }

        // Game cell values in board order; -1 marks a luck cell
        Integer[] boardValues = new Integer[] {4, 2, 100, 5, 20, 4, 8, 2, 10, -1, 4, 20,
                5, 4, 2, 50, 8, 2, 10, 8, 2, -1, 5, 10};

        cellValues = Arrays.asList(boardValues);

        // payout multipliers of the bet items
        Integer[] betAmountValues = new Integer[] {100, 50, 20, 10, 8, 5, 4, 2};
        betAmounts = Arrays.asList(betAmountValues);

        // stake count per bet item
        betCounts = new SparseIntArray(8);

        random = new Random(System.currentTimeMillis());

        // The hint text shows this launch value; a later value from loadUserInfo changes
        // spendPerPress but not the hint.
        spendPerPress = getIntent().getIntExtra("spend", initialSpend);
        gameHintText.setText("每押一次消耗" + spendPerPress + "积分");

        if (UserPrefs.getBoolean(this, firstRunKey, true)) {   // 未找到key时默认赋值为true
            ImageGuideDialog guideDialog = new ImageGuideDialog(this, R.style.Theme_Dialog); // 新弹框 ImageGuideDialog
            List<Integer> images = new ArrayList<Integer>(3);
            images.add(R.drawable.fruitkill_explain_01);
            images.add(R.drawable.fruitkill_explain_02);
            images.add(R.drawable.fruitkill_explain_03);
            guideDialog.setImages(images);
            guideDialog.show();
            UserPrefs.putBoolean(this, firstRunKey, false);  // 弹一次设置为false
        }
        // The request is asynchronous and Volley delivers its response on the main thread, so it
        // always arrives after onCreate finishes and overwrites the stored score shown below.
        loadUserInfo();

        /* Initialise sound effects on/off */
        soundEnabled = UserPrefs.getBoolean(this, soundPrefKey, true);
        // the selected state of the sound button means muted
        soundButton.setSelected(!soundEnabled);

        // Initialise background music
        if (soundEnabled) {
            bgMusicPlayer = MediaPlayer.create(this, R.raw.background);
            bgMusicPlayer.setLooping(true);
        }

        // Initialise sound effects
        soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        soundIds = new SparseIntArray(3);
        // Sound ids are kept under keys 1 roll, 2 lose, 3 win, and the handler and startRound look
        // them up by these keys.
        soundIds.put(1, soundPool.load(this, R.raw.roll, 1));
        soundIds.put(2, soundPool.load(this, R.raw.lose, 2));
        soundIds.put(3, soundPool.load(this, R.raw.win, 2));

        // The stored score is shown until the server response from loadUserInfo replaces it; with
        // no stored user the score text is left empty.
        userInfo = (WXUserinfo) UserPrefs.getObject(this, "wxUserinfos");
        if (userInfo != null) {
            myScore = Integer.parseInt(userInfo.getScore());
            myScoreText.setText(formatScore(myScore, 5));
        } else
            myScoreText.setText("");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // isResumed gates playSound and the delayed music restart, so no sound starts while the
        // activity is in the background.
        isResumed = true;
        if (soundEnabled && musicAllowed && bgMusicPlayer != null) {
            bgMusicPlayer.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
        // The roll stream is paused, not stopped, so a roll still running resumes its sound
        // through playSound later.
        if (bgMusicPlayer != null) {
            bgMusicPlayer.pause();
        }
        if (soundPool != null) {
            soundPool.pause(rollStreamId);
        }

        // store to preferences
        if (userInfo != null) {
            userInfo.setScore(Integer.toString(myScore));
            UserPrefs.putObject(this, "wxUserinfos", userInfo);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.log("tag", "requestCode = " + requestCode + ", resultCode = " + resultCode, "");
        // Only this request and result code pair reloads the user; the stored user and score are
        // read again and shown.
        if (requestCode == 100 && resultCode == 300){
            // 返回后重新读取本地用户信息
            userInfo = (WXUserinfo) UserPrefs.getObject(this, "wxUserinfos");
            if (userInfo != null) {
                myScore = Integer.parseInt(userInfo.getScore());
                myScoreText.setText(formatScore(myScore, 5));
            } else {
                myScoreText.setText("");
                LogUtil.log("tag", "user = null", "");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bgMusicPlayer != null) {
            bgMusicPlayer.release();
            bgMusicPlayer = null;
        }

        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }

        // Pending roll and settle messages are removed so the handler stops driving the board once
        // the activity is destroyed.
        if (gameHandler != null) {
            gameHandler.removeMessages(GameHandler.MSG_ROLL);
            gameHandler.removeMessages(GameHandler.MSG_SETTLE);
        }

        // The running task is cancelled before the timer so no further ticks post messages.
        if (timer != null) {
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
            timer.cancel();
            timer = null;
        }
    }

    // plays a loaded sound; the roll sound is resumed instead of restarted
    private void playSound(int soundId, int priority, int loop) {
        // Nothing plays once the pool is released or while the activity is paused.
        if (soundPool == null || !isResumed) return;

        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Volume is the current media volume as a fraction of its maximum, applied to both
        // channels; for example 6 of 15 gives 0.4.
        float volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / maxVolume;
        // The roll sound loops, so it is started only once; SoundPool.play returns 0 on failure,
        // which leaves rollStreamId at 0 and retries play next time.
        if (soundId == soundIds.get(1)) {
            if (rollStreamId == 0) {
                rollStreamId = soundPool.play(soundId, volume, volume, priority, loop, 1.0f);
            } else {
                soundPool.resume(rollStreamId);
            }
        } else {
            soundPool.play(soundId, volume, volume, priority, loop, 1.0f);
        }
    }

    // Force square aspect to each cell in both width and height
    private View layoutCell(View v) {
        // Each side holds seven cells: the board size less a 4 dp gap, divided by 7. With a 933 px
        // board and density 3 the gap is 12 px, giving (933 - 12) / 7 = 131 px per cell.
        int gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());

        LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) v.getLayoutParams();
        llParams.width = (getBoardSize() - gap) / 7;
        llParams.height = llParams.width;
        v.setLayoutParams(llParams);

        return v;
    }

    // Return the suitable board size in width and height
    private int getBoardSize() {
        // find height available
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        // The board side is the smaller of the screen width and the height left after the status
        // bar and 285 dp of other views, less a 10 dp margin on each side.
        int boardSize = metrics.widthPixels;
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics());

        int screenHeight = metrics.heightPixels;
        Rect rectFrame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rectFrame);
        int statusBarHeight = rectFrame.top;
        int occupiedHeightDp = 285;    // height in dp taken by everything but the game board

        int occupiedHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, occupiedHeightDp,
                getResources().getDisplayMetrics());

        int availableHeight = screenHeight - statusBarHeight - occupiedHeight;
        // Example at density 3 on a 1080 x 1920 screen with a 72 px status bar: 1920 - 72 - 855 =
        // 993 is below 1080, so the result is 993 - 60 = 933 px.
        boardSize = availableHeight > boardSize ? boardSize : availableHeight;
        return boardSize - margin * 2;
    }

    // Get bet item position based on x-axis
    private int getBetIndex(int x, int y) {
        // For a 1080 px wide screen each item is 135 px, so a touch at x = 300 gives index 2, the
        // 20 multiplier.
        return x / getCellSize();
    }

    // Return width of a bet item
    private int getCellSize() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        // The bet strip is assumed to span the full screen width with eight equal items.
        return metrics.widthPixels / 8;
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                // Leaving after an uncollected win first restores the display to the server score
                // and clears the prize shown.
                if (!isReady) {  // 赢后未继续时重置显示
                    prizeScoreText.setText(formatScore(0, 5));
                    myScoreText.setText(formatScore(myScore, 5)); //格式化显示积分
                    isReady = true;
                }
                goBack();
                break;
            case R.id.btnHelp:
                MobclickAgent.onEvent(this, "fruit_help"); // 友盟事件统计
                FruitKillHelpDialog helpDialog = new FruitKillHelpDialog(this, R.style.Theme_Dialog); // 疯狂水果规则弹框
                helpDialog.show();
                break;
            case R.id.btnSound:
                // The button's selected state means muted, so toggling it flips the selection and
                // sound is on when the new state is unselected.
                boolean muted = !soundButton.isSelected();
                soundButton.setSelected(muted);

                if (muted) {
                    MobclickAgent.onEvent(this, "fruit_mute"); // 友盟事件统计
                }

                // muted = false means on; hence, invertion here
                if (!muted) {
                    soundEnabled = true;
                    if (bgMusicPlayer == null) {
                        bgMusicPlayer = MediaPlayer.create(this, R.raw.background);
                        bgMusicPlayer.setLooping(true);
                    }
                    // Music is not started during a roll or the post-result pause;
                    // MSG_MUSIC_RESUME starts it then.
                    if (musicAllowed) {
                        bgMusicPlayer.start();
                    }
                } else {
                    soundEnabled = false;
                    if (bgMusicPlayer != null) {
                        bgMusicPlayer.pause();
                    }
                }
                UserPrefs.putBoolean(this, soundPrefKey, soundEnabled);
                break;
            case R.id.btnAddScore: //添加积分
                if (userInfo == null){
                    Bundle bundle = new Bundle();
                    bundle.putInt("typeWaper", 7);
                    openActivityWithBundleExitFlag(WXEntryActivity.class, bundle, true, ActivityExit.DisFinishAndClearTop, true);
                    return;
                }
                openActivityWithBundleExitFlag(PaPaKillActivity.class, null, true, ActivityExit.DisFinishAndClearTop, true);
                break;

            case R.id.btnBetAll:
                if (isBusy) return;
                if (userInfo == null){
                    Bundle bundle = new Bundle();
                    bundle.putInt("typeWaper", 7);
                    openActivityWithBundleExitFlag(WXEntryActivity.class, bundle, true, ActivityExit.DisFinishAndClearTop, true);
                    return;
                }

                // As with the bet strip, the first stake after a settled round drops the kept
                // stakes.
                if (betsPending) {
                    // clear selections from previous game state
                    betCounts.clear();
                    betsPending = false;
                    startButton.setEnabled(false);
                }
                // The check requires credit for one stake on every item in the strip, even items
                // that are already at the cap.
                int len = betValuesLayout.getChildCount();
                int currentScore = Integer.parseInt(myScoreText.getText().toString());
                if(currentScore < spendPerPress*len){    // 积分不足时
                    AppUiHelper.showCustomButtonDialog(this, "积分不足","积分不足，前往啪啪杀获得更多积分", "获得积分",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    MobclickAgent.onEvent(FruitKillActivity.this, "papa_addHP");
                                    openActivityWithBundleExitFlag(PaPaKillActivity.class, null, true, ActivityExit.DisFinishAndClearTop, true);
                                }
                            } , null, true, false);
                    return;
                }
                MobclickAgent.onEvent(this, "fruit_all+1"); //统计全部+1
                TextView valueText;
                for(int i = 0 ; i < len ; i++){

                    valueText = (TextView) betValuesLayout.getChildAt(i);
                    int stake = betCounts.get(i, 0);

                    // Items at maxBetCount are skipped and not charged; each other item gets one
                    // stake and the shown score drops by spendPerPress per item, for example eight
                    // items at 1 each take 8.
                    if(stake < maxBetCount){
                        int shownScore = Integer.parseInt(myScoreText.getText().toString());

                        valueText.setText(formatScore(stake + 1, 2));
                        myScoreText.setText(formatScore(shownScore - spendPerPress, 5));

                        betCounts.put(i, stake + 1);
                    }
                }
                startButton.setEnabled(true);  // 开始按钮可点击
                break;
            case R.id.btnGuessLittle:
                if (isBusy) return;

                // guessNumber carries the player's choice here, 1 small or 2 large, which
                // requestLuck reads before the roll reuses the field for the displayed number.
                guessNumber = 1;
                MobclickAgent.onEvent(this, "fruit_small"); // 统计小
                // isBusy is set before the request so repeated taps do nothing until the response
                // or error clears it.
                isBusy = true;

                requestLuck();
                break;
            case R.id.btnGuessLarge:
                if (isBusy) return;

                guessNumber = 2;
                MobclickAgent.onEvent(this, "fruit_big"); // 统计大

                isBusy = true;

                requestLuck();
                break;
            case R.id.btnStart:
                if (isBusy) return;
                if (userInfo == null){
                    Bundle bundle = new Bundle();
                    bundle.putInt("typeWaper", 7);
                    openActivityWithBundleExitFlag(WXEntryActivity.class, bundle, true, ActivityExit.DisFinishAndClearTop, true);
                    return;
                }


                // After a win Start collects: the display is reset to the server score, all stake
                // counts shown go to 00, betting is re-enabled and guessing disabled; no game is
                // started.
                if (!isReady) {  // 未按开始键时赋初值
                    // reset amounts to correct values
                    prizeScoreText.setText(formatScore(0, 5));
                    myScoreText.setText(formatScore(myScore, 5));

                    // set bet values to 0 and re-enable button
                    TextView betValueText;
                    for (int i = 0; i < betValuesLayout.getChildCount(); i++) {
                        betValueText = (TextView) betValuesLayout.getChildAt(i);
                        betValueText.setText(formatScore(0, 2));
                    }
                    betAllButton.setEnabled(true);
                    betItemsView.setBackgroundResource(R.drawable.fruitkill_betitems_default);
                    betItemsView.setEnabled(true);
                    guessSmallButton.setEnabled(false);
                    guessLargeButton.setEnabled(false);
                    isReady = true;

                } else {    // 开始游戏
                    // adjust credit if previous bet selections are not cleared
                    int totalBetCount = 0;
                    int betPosition;
                    if (betsPending) { // 当押注选择保持
                        // deduct credit from the displayed score
                        for (int i = 0; i < betCounts.size(); i++) {
                            betPosition = betCounts.keyAt(i);
                            totalBetCount += betCounts.get(betPosition);
                        }
                        int totalSum = spendPerPress * totalBetCount;
                        // The cost is checked against myScore because the shown score was reset to
                        // it when the last round ended.
                        if (totalSum > myScore) {
                            // 积分不足对话框
                            AppUiHelper.showCustomButtonDialog(FruitKillActivity.this,  "积分不足","积分不足，前往啪啪杀获得更多积分", "获得积分",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            openActivityWithBundleExitFlag(PaPaKillActivity.class, null, true, ActivityExit.DisFinishAndClearTop, true);
                                        }
                                    } , null, true, false);
                            return;
                        }

                        // The shown score is lowered by the replayed cost and each item's count is
                        // shown again, since showResult zeroed those texts.
                        myScoreText.setText(formatScore(myScore - totalSum, 5));
                        betsPending = false;
                        TextView betValue;
                        for (int i = 0; i < betValuesLayout.getChildCount(); i++) {
                            betValue = (TextView) betValuesLayout.getChildAt(i);

                            betValue.setText(formatScore(betCounts.get(i, 0), 2));
                        }
                    }

                    MobclickAgent.onEvent(this, "fruit_start"); // 添加统计
                    // submit the bets to the server
                    isBusy = true;
                    submitGame();
                }
                break;
        }
    }

    private boolean hasWon() {
        // A win means the server score exceeds the shown score after stakes. For example, shown
        // 00090 after staking 10 and a server score of 150 means a win; a server score of 90 means
        // a loss.
        int shownScore = Integer.parseInt(myScoreText.getText().toString());
        LogUtil.log("tag", "myscore = " + myScore, "");
        return myScore > shownScore;
    }

    // hasWon: 是否赢得游戏
    private void showResult(boolean hasWon) {

        // isReady becomes false on a win so the next Start press collects the prize instead of
        // playing.
        isReady = !hasWon;  // 记录开始按钮的状态

        // 押注恢复初始状态
        TextView betValueText;
        for (int i = 0; i < betValuesLayout.getChildCount(); i++) {
            betValueText = (TextView) betValuesLayout.getChildAt(i);
            betValueText.setText(formatScore(0, 2));
        }
        // The settled cell's multiplier is found in the bet strip; if no item matches, j ends at 8
        // and the lookup returns 0 stakes.
        String key = cellValues.get(prizeIndex) + "";
        int value = Integer.parseInt(key);
        int j;
        for(j = 0 ; j< betAmounts.size() ; j++){
            if(betAmounts.get(j) == value){
                break;
            }
        }

        // Prize is stakes on the matching item times the multiplier: three stakes on the 20 item
        // give 60, shown as 00060.
        int prizeScore = betCounts.get(j,0)*value;

        // Loss: the prize display is cleared, the score shows the server value, and betting is
        // re-enabled with guessing disabled.
        if (isReady) {

            prizeScoreText.setText(formatScore(0, 5));
            myScoreText.setText(formatScore(myScore, 5));

            betAllButton.setEnabled(true);
            betItemsView.setBackgroundResource(R.drawable.fruitkill_betitems_default);
            betItemsView.setEnabled(true);
            guessLargeButton.setEnabled(false);
            guessSmallButton.setEnabled(false);

        } else {

            // Board win: the prize is shown and only the guess buttons are usable, besides Start
            // to collect.
            if (guessMode == modeSmall) {
                prizeScoreText.setText(formatScore(prizeScore,5));

                betAllButton.setEnabled(false);
                betItemsView.setBackgroundResource(R.drawable.fruitkill_betitems_enabled);
                betItemsView.setEnabled(false);
                guessLargeButton.setEnabled(true);
                guessSmallButton.setEnabled(true);

            } else if (guessMode == modeLarge) {
                // Guess win: the board prize is shown doubled, for example 60 becomes 120, and no
                // further guess is offered.
                prizeScoreText.setText(formatScore(2*prizeScore,5));
                betAllButton.setEnabled(false);
                betItemsView.setBackgroundResource(R.drawable.fruitkill_betitems_enabled);
                betItemsView.setEnabled(false);
                guessLargeButton.setEnabled(false);
                guessSmallButton.setEnabled(false);
            }
        }

        // start button is always enabled after this call
        startButton.setEnabled(true);
    }

    private void startRound(int gameMode) {
        // Callers that just cleared isBusy rely on this guard; a call while busy starts nothing.
        if (isBusy) return;

        isBusy = true;
        guessMode = gameMode;

        betAllButton.setEnabled(false);
        betItemsView.setBackgroundResource(R.drawable.fruitkill_betitems_enabled);
        betItemsView.setEnabled(false);
        guessSmallButton.setEnabled(false);
        guessLargeButton.setEnabled(false);

        if (guessMode == modeSmall) {
            LogUtil.log("tag", "game value = " + prizeIndex, "");
        } else {
            // 竞猜的猜大小的结果
            LogUtil.log("tag", "number guess value = " + guessTarget, "");
        }

        // Background music is paused for the roll, and musicAllowed stays false until the result's
        // delayed MSG_MUSIC_RESUME.
        if (bgMusicPlayer != null) {
            bgMusicPlayer.pause();
        }
        if (soundEnabled) {
            playSound(soundIds.get(1), 1, -1); // looping roll sound
        }

        musicAllowed = false;

        // These timer related code come in pair; start with initialising
        // timer
        if (timerTask == null) {
            if (timer == null) {
                timer = new Timer();
            }
            // initialise variables used within timer tasks
            tickLimit = speedLimit;
            tickStep = -1;

            spinCount = 0;

            // The timer task only counts ticks and decides when to stop;
            // the UI changes are done by the handler on the main thread.
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // With a 20 ms period, a step is posted after tickLimit + 1 runs: 16 runs,
                    // about 320 ms, at the start and 4 runs, about 80 ms, at top speed.
                    if (tick < tickLimit) {
                        tick++;
                    } else {
                        // tickLimit passes speedLimit only while braking, after it has climbed
                        // back from 4 to 16; the roll then ends and MSG_SETTLE is posted.
                        if (tickLimit > speedLimit) {
                            // stop the animation and settle winner
                            gameHandler.sendEmptyMessage(GameHandler.MSG_SETTLE);

                            timerTask.cancel();
                            timerTask = null;
                            return;
                        } else {
                            // speed up until the top speed is reached
                            if (tickLimit > minTickLimit) {
                                tickLimit += tickStep;
                            } else if (tickLimit == minTickLimit) { // top speed
                                int currentTick = Integer.parseInt(guessValueText.getText().toString());
                                // spinCount counts steps at top speed; the stop check starts only
                                // after it exceeds topSpeedSpins, about 51 steps.
                                if (spinCount <= topSpeedSpins) { // keep the top speed for a while
                                    spinCount++;
                                } else if (guessMode == modeSmall) {
                                    // wait until the correct cell to terminate the spin
                                    if ((cursorIndex + 13) % cellValues.size() == prizeIndex) {
                                        tickStep = -tickStep; // swap to deceleration
                                        tickLimit++;
                                    }
                                } else if (guessMode == modeLarge){ //大小
                                    // The same 13-step braking applies to the guess number, which
                                    // wraps at 14: braking starts when the shown number plus 13,
                                    // mod 14, equals guessTarget, for example at 0 for a target of
                                    // 13.
                                    currentTick += 13;
                                    // wait until the correct number to terminate the spin
                                    if (currentTick % 14 == guessTarget) {
                                        tickStep = -tickStep; // swap to deceleration
                                        tickLimit++;
                                    }
                                }
                            }
                        }

                        // let the handler advance the board
                        gameHandler.sendEmptyMessage(GameHandler.MSG_ROLL);
                    }
                }
            };

            // Runs at once and then every rollDelayLimit ms until the task cancels itself at
            // settlement or onDestroy cancels it.
            timer.schedule(timerTask, 0, rollDelayLimit);
        }
    }

    /**
     * Set by requestLuck to 1 to 6 for small or 8 to 13 for large; the guess roll stops on this
     * number.
     */
    private int guessTarget;                   // number the guess roll stops at

    // Helper: pad score with zeros; padding and digits get different colors
    private CharSequence formatScore(int score, int width) {
        // Scores are left-padded with zeros to the given width; a score already wider is left as
        // is with no padding span.
        String scoreText = Integer.toString(score);
        while (scoreText.length() < width) {
            scoreText = "0" + scoreText;
        }

        SpannableString spanString = new SpannableString(scoreText);
        ForegroundColorSpan paddingColorSpan = new ForegroundColorSpan(0x26dfaa72);
        ForegroundColorSpan digitColorSpan = new ForegroundColorSpan(0xffff0303);

        int zeroLength, scoreLength;
        // Zero is drawn entirely in the padding color, so an empty value shows as all faded zeros.
        if (score == 0) {
            zeroLength = scoreText.length();
            scoreLength = 0;
        } else {
            // Example: formatScore(42, 5) gives "00042", with positions 0 to 3 in the padding
            // color and 3 to 5 in the digit color.
            zeroLength = scoreText.length() - Integer.toString(score).length();
            scoreLength = Integer.toString(score).length();
        }
        spanString.setSpan(paddingColorSpan, 0, zeroLength, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spanString.setSpan(digitColorSpan, zeroLength, zeroLength + scoreLength, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spanString;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {

    }

    private void loadUserInfo() {
        // Nothing is requested when no user is stored; the stored score then stays as shown by
        // onCreate.
        WXUserinfo info = (WXUserinfo) UserPrefs.getObject(this, "wxUserinfos");//获取本地用户信息
        String token = UserPrefs.getString(this, "wxtoken", "");//获取本地accesstoken
        if (info != null) {
            CustomProgressDialog.showProgressDialog(this,"加载中...");
            ErrorStringRequest request = new ErrorStringRequest(
                    Request.Method.GET, ApiClient.getInstance().getAccessTokenUrl(
                    this, "https://api.example/I/?method=wl.account.role.userInfo", token), new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    CustomProgressDialog.hideProgressDialog();
                    LogUtil.log("tag", "response = " + response, "");
                    try {    // 解析服务器返回的用户信息
                        JSONObject obj = new JSONObject(response);
                        // A non-zero code shows the server message and leaves spendPerPress and
                        // the score unchanged.
                        if (obj.getInt("code") != 0) {
                            String msg = obj.getString("msg");
                            Toast.makeText(FruitKillActivity.this, msg, Toast.LENGTH_SHORT).show();
                        } else {
                            // A successful reply sets the cost per stake and the server score, and
                            // the score display is redrawn from it.
                            spendPerPress = Integer.parseInt(obj.getString("fruit_spend"));
                            JSONObject infoJson = obj.getJSONObject("info");
                            myScore = Integer.parseInt(infoJson.getString("score"));

                            myScoreText.setText(formatScore(myScore, 5));
                        }
                    } catch (JSONException e) {
                        Toast.makeText(FruitKillActivity.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                }
            },
                    new ToastErrorListener(this)
            );
            PokerApplication.getInstance().addToRequestQueue(
                    request, pageTag);
        }
    }

    // Helper: Return key (in string) for payment amount specified by parameter
    private String getScoreKey(int position) {
        // An index outside 0 to 7 yields an empty key.
        String key = "";
        // Indexes follow betAmounts: 0 is the 100 item and 7 the 2 item, so keys line up with the
        // bet strip.
        switch (position) {
            case 0:
                key = "score100";
                break;
            case 1:
                key = "score50";
                break;
            case 2:
                key = "score20";
                break;
            case 3:
                key = "score10";
                break;
            case 4:
                key = "score8";
                break;
            case 5:
                key = "score5";
                break;
            case 6:
                key = "score4";
                break;
            case 7:
                key = "score2";
                break;
        }
        return key;
    }

    // Helper: decodes key (in string) to its corresponding numerical value
    private int scoreValueOf(String key) {
        // Inverse of getScoreKey, plus "luck", which maps to -1, the luck marker in cellValues;
        // any other key gives 0, which no cell holds.
        int value = 0;
        if (key.equals("score2")) {
            value = 2;
        } else if (key.equals("score4")) {
            value = 4;
        } else if (key.equals("score5")) {
            value = 5;
        } else if (key.equals("score8")) {
            value = 8;
        } else if (key.equals("score10")) {
            value = 10;
        } else if (key.equals("luck")) {
            value = -1;
        } else  if (key.equals("score20")) {
            value = 20;
        } else if (key.equals("score50")) {
            value = 50;
        } else if (key.equals("score100")) {
            value = 100;
        }
        return value;
    }

    // Helper: select randomly one of cells using the specified key.
    // Return index of settled bet item position
    private int pickPrizeIndex(String key) {
        // All cells with the key's multiplier are candidates; for "score20" those are indexes 4
        // and 11, and random.nextInt(100) % 2 picks one.
        List<Integer> indices = new ArrayList<Integer>();
        int value = scoreValueOf(key);
        for (int i = 0; i < cellValues.size(); i++) {
            if (cellValues.get(i) == value) {
                indices.add(i);
            }
        }
        if (indices.size() == 1) {
            return indices.get(0);
        } else if (indices.size() > 1) {
            return indices.get(random.nextInt(100) % indices.size());
        } else {
            // -1 means no cell matches the key; submitGame then starts no roll.
            return -1;
        }
    }

    private void submitGame() {
        if (userInfo != null) {    // 获取本地用户信息
            // Builds "key:count" pairs joined by ';' for items with stakes. SparseIntArray keys
            // come back in ascending index order, so 3 stakes on index 1 and 3 on index 2 give
            // "score50:3;score20:3".
            StringBuilder scoresParam = new StringBuilder();
            int betAmount;
            String score;
            for (int i = 0; i < betCounts.size(); i++) {
                betAmount = betCounts.keyAt(i);
                score = getScoreKey(betAmount);
                betAmount = betCounts.get(betAmount);
                if (betAmount > 0) {
                    scoresParam.append(score);   //20
                    scoresParam.append(":");
                    scoresParam.append(betAmount);     //3
                    scoresParam.append(";");          // 20:3;50:3
                }
            }
            // Removes the trailing separator left by the last pair.
            scoresParam.deleteCharAt(scoresParam.length() - 1);

            String token = UserPrefs.getString(this, "wxtoken", "");//获取本地accesstoken
            ErrorStringRequest request = new ErrorStringRequest(
                    Request.Method.GET, ApiClient.getInstance().getOptionUrl(
                    this, "https://api.example/I/?method=wl.task.fruit.play", token, scoresParam.toString()),

                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                           LogUtil.log("tag", "Game result response = " + response, "");
                            // isBusy is cleared before anything else so startRound below is not
                            // blocked by its own guard.
                            isBusy = false;

                            try {
                                JSONObject obj = new JSONObject(response);
                                if (obj.getInt("code") != 0) {
                                    String msg = obj.getString("msg");
                                    Toast.makeText(FruitKillActivity.this, msg, Toast.LENGTH_SHORT).show();
                                } else {
                                    //请求成功获得游戏总开奖结果
                                    String result = obj.getString("prize");
                                    // A luck result first rolls to a luck cell and then, from
                                    // MSG_SETTLE, to a cell of the real prize.
                                    isLuckPrize = obj.getString("prize_type").equals("luck");
                                    if (isLuckPrize) {
                                        prizeIndex = pickPrizeIndex("luck");
                                        luckPrizeIndex = pickPrizeIndex(result);
                                    } else {
                                        prizeIndex = pickPrizeIndex(result);
                                    }
                                    prizeId = obj.getString("prize_id");
                                    // The server score already includes this game's result; hasWon
                                    // later compares it with the shown score.
                                    myScore = Integer.parseInt(obj.getString("score")); // 保存到本地状态

                                    // The roll starts only when both target cells were found;
                                    // outside the luck case luckPrizeIndex keeps its earlier
                                    // value, starting at 0.
                                    if(prizeIndex != -1 && luckPrizeIndex != -1){
                                        startRound(modeSmall);
                                    }
                                }
                            } catch (JSONException e) {
                                Toast.makeText(FruitKillActivity.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }

                        }
                    },

                    new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(FruitKillActivity.this, ApiErrors.getErrorMessage(error, FruitKillActivity.this), Toast.LENGTH_SHORT)
                            .show();
                    isBusy = false;

                }
            });
            PokerApplication.getInstance().addToRequestQueue(request, pageTag);
        }
    }

    private void requestLuck() {
        if (userInfo != null) {   // 竞猜时获取用户信息

            String mode;
            // The player's choice is sent as a range: small is "1-6", large is "8-13".
            if (guessNumber == modeSmall) {
                mode = "1-6";
            } else {
                mode = "8-13";
            }
            String token = UserPrefs.getString(this, "wxtoken", "");
            ErrorStringRequest request = new ErrorStringRequest(
                    Request.Method.GET, ApiClient.getInstance().getIdOptionUrl(
                    this, "https://api.example/I/?method=wl.task.fruit.luck", token, prizeId, mode),

                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                           LogUtil.log("tag", "Luck result response = " + response, "");
                            // isBusy is cleared first so startRound can run below.
                            isBusy = false;
                            try {
                                JSONObject obj = new JSONObject(response);
                                if (obj.getInt("code") != 0) {
                                    String msg = obj.getString("msg");
                                    Toast.makeText(FruitKillActivity.this, msg, Toast.LENGTH_SHORT).show();
                                } else {
                                    // 成功获取竞猜结果
                                    JSONObject info = obj.getJSONObject("info");
                                    String result = info.getString("result");
                                    if (result.equals("1-6")) {
                                        // nextInt(100) % 6 is 0 to 5, so the target is 1 to 6 for
                                        // small or 8 to 13 for large; 0 and 7 are never targets.
                                        guessTarget = random.nextInt(100) % 6 + 1;
                                    } else {
                                        guessTarget = random.nextInt(100) % 6 + 8;
                                    }
                                    // The new server score decides through hasWon whether the
                                    // guess won once the roll settles.
                                    myScore = Integer.parseInt(info.getString("score")); // 保存到本地状态
                                    startRound(modeLarge);      //竞猜大小值    目标值guessTarget代表猜的结果
                                }
                            } catch (JSONException e) {
                                Toast.makeText(FruitKillActivity.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(FruitKillActivity.this, ApiErrors.getErrorMessage(error, FruitKillActivity.this), Toast.LENGTH_SHORT)
                                    .show();
                            isBusy = false;
                        }
                    });
            PokerApplication.getInstance().addToRequestQueue(request, pageTag);
        }
    }
}
