/*
 * Holds a partial wake lock for as long as the service exists and keeps one pending alarm. Each
 * start command cancels the previous Timer and schedules the intent's "alarm" delay on a new one.
 * When that fires, the task moves to the main thread and hands the original intent to
 * AppUiHelper.notifyAlarmLegacy. onDestroy cancels the timer, releases any media player and the
 * wake lock, then calls super.
 */
package com.zendevo.myplay.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;

import com.zendevo.myplay.util.AppUiHelper;

import java.util.Timer;
import java.util.TimerTask;

public class BaseService extends Service {

	private Handler mainHandler;
	private Timer timer;
	private PowerManager.WakeLock wakeLock;
	private MediaPlayer mediaPlayer;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.i("cw", "onCreate");
		super.onCreate();
		acquireWakeLock();
		mainHandler = new Handler(Looper.getMainLooper());
	}

	@Override
	public void onDestroy() {
		Log.i("cw", "onDestroy");
		if (timer != null) {
			timer.cancel();
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		releaseWakeLock();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("cw", "====onStartCommand===");
		// Only the latest start command's alarm stays pending; earlier alarms are dropped with
		// their Timer.
		if (timer != null) {
			timer.cancel();
		}
		// A cancelled Timer throws IllegalStateException on schedule, so a new one is needed each
		// time.
		timer = new Timer("myservice");
		scheduleAlarm(intent);
		// A restarted service can receive a null intent, which scheduleAlarm checks for before
		// reading extras.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 设置定时器
	 */
	public void scheduleAlarm(final Intent intent) {
		if (intent != null && intent.hasExtra("alarm")) {
			// The extra is given to Timer.schedule as a delay in milliseconds from now.
			// Without the extra no alarm is scheduled.
			long time = intent.getLongExtra("alarm", Long.MAX_VALUE);

			Log.i("detail", "onReceive:" + time + ":" + System.currentTimeMillis());
			// schedule alarm
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// non-UI thread need handle UI logic
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							AppUiHelper.notifyAlarmLegacy(BaseService.this, intent);
						}
					});
				}
			}, time);
		}
	}

	/**
	 * 获取wakeLock
	 */
	private void acquireWakeLock() {
		// Repeat calls do nothing while a lock is held.
		if (null == wakeLock) {
			PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "PostLocationService");
			if (null != wakeLock) {
				wakeLock.acquire();
			}
		}
	}

	/**
	 * 释放wakeLock
	 */
	private void releaseWakeLock() {
		if (null != wakeLock) {
			wakeLock.release();
			// Cleared so a second release call does nothing.
			wakeLock = null;
		}
	}
}
