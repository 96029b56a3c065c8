/*
 * Shows a CountDownTimer's remaining time as mm:ss in a TextView on each tick, and can also drive
 * a RoundProgressBar and call back a listener. With a bar, the shown time runs two seconds behind
 * the real remaining time and the last two seconds show 00:00. Without a bar, the full remaining
 * time is shown.
 */
package com.zendevo.myplay.util;

import android.os.CountDownTimer;
import android.util.Log;
import android.widget.TextView;

import com.zendevo.myplay.view.RoundProgressBar;

public class CountdownTextTimer extends CountDownTimer {

    private TextView textView;
    String firstText;
    String secondText;
    String thirdText;
    long startTime;
    private CountdownListener listener;
    private RoundProgressBar progressBar;

    public CountdownTextTimer(long millisInFuture, long countDownInterval, TextView tv) {
        super(millisInFuture, countDownInterval);
        textView = tv;
    }

    public CountdownTextTimer(long millisInFuture, long countDownInterval, TextView tv, CountdownListener listener) {
        super(millisInFuture, countDownInterval);
        textView = tv;
        this.listener = listener;
    }

    public CountdownTextTimer(long millisInFuture, long countDownInterval, TextView tv, RoundProgressBar roundProgressBar, CountdownListener listener) {
        super(millisInFuture, countDownInterval);
        textView = tv;
        this.listener = listener;
        progressBar = roundProgressBar;
    }

    @Override
    public void onFinish() {

    }

    /**
     * The listener, when given, is called on every tick.
     */
    @Override
    public void onTick(long millisUntilFinished) {
        if (listener != null) {
            listener.onTimeUpdate(millisUntilFinished);
        }

        long seconds = millisUntilFinished / 1000;
        String minutes = "00";
        String secondsStr = "00";

        if(progressBar != null) {// 有进度条

            // Progress grows as time runs out: 602 seconds left gives 0, 302 gives 180, and 2
            // gives 360.
            progressBar.setProgress((600 - seconds + 2) * 0.6f);

            if (seconds >= 2) {// 最后2秒不显示时间
                // For example, 62 seconds left shows as 01:00.
                minutes = String.valueOf((seconds - 2) / 60);
                secondsStr = String.valueOf((seconds - 2) % 60);
            } else if (seconds == 1 && listener != null) {
                // Reached only when a bar is present, on ticks whose whole-second count is 1.
                listener.onNearEnd();
                Log.i("cwk", "==" + millisUntilFinished + "==");
            }

        } else {// 没有进度条
            minutes = String.valueOf(seconds / 60);
            secondsStr = String.valueOf(seconds % 60);
        }

        // Fires on every tick whose whole-second count is 61, so a tick interval under a second
        // can call it more than once.
        if (seconds == 61 && listener != null) {// 剩下1分1秒时回调
            listener.onTimeThreshold();
        }

        // Pads to two digits, so "5" becomes "05"; a three-digit minute count is left as it is.
        if (minutes.length() < 2) {
            minutes = "0" + minutes;
        }
        if (secondsStr.length() < 2) {
            secondsStr = "0" + secondsStr;
        }

        String timeStr = new StringBuilder(String.valueOf(minutes)).append(":").append(secondsStr).toString();

        textView.setText(timeStr);

    }

    public interface CountdownListener {

        public void onTimeUpdate(long millisUntilFinished);
        public void onTimeThreshold();
        public void onNearEnd();

    }
}
