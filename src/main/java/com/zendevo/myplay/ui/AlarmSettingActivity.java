/*
 * Settings screen whose check boxes mirror reminder preferences: initData reads the preferences
 * into the boxes, and each click writes a box's new state back. A game reminder counts as on when
 * its preference string is non-empty. Turning one off also cancels its pending reminder, through a
 * service or an AlarmManager broadcast depending on the device and the mode. The two mode boxes
 * act as a pair that writes a single minu_mode flag.
 */
package com.zendevo.myplay.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import com.zendevo.myplay.R;
import com.zendevo.myplay.util.DeviceUtil;
import com.zendevo.myplay.util.UserPrefs;

/**
 * 提醒设置: 秒杀/点杀/摇杀开局提醒的开关(偏好 killalarm/clickalarm/shakealarm), 关闭所有提醒(alarm_close),
 * 小米模式(minu_mode, 用服务代替闹钟广播提醒)
 */
public class AlarmSettingActivity extends BaseAdActivity {
	private CheckBox closeAllBox;
	private CheckBox killBox;
	private CheckBox clickBox;
	private CheckBox shakeBox;
	private CheckBox xiaomiBox;
	private CheckBox otherBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_alarm_list);
		setupActivity();
	}

	@Override
	public void initViews() {
		closeAllBox = (CheckBox) findViewById(R.id.cb_close_all);
		killBox = (CheckBox) findViewById(R.id.btn_kill);
		clickBox = (CheckBox) findViewById(R.id.btn_click);
		shakeBox = (CheckBox) findViewById(R.id.btn_shake);
		xiaomiBox = (CheckBox) findViewById(R.id.cb_xiaomi);
		otherBox = (CheckBox) findViewById(R.id.cb_other);
	}

	@Override
	public void initData() {
		setTitleBar("提醒设置", View.GONE, View.GONE);
		closeAllBox.setChecked(UserPrefs.getBoolean(getApplicationContext(), "alarm_close", false));
		// Only emptiness is tested: switchAlarm stores the key itself to mean on and an empty
		// string to mean off.
		killBox.setChecked(!TextUtils.isEmpty(UserPrefs.getString(getApplicationContext(), "killalarm", "")));
		clickBox.setChecked(!TextUtils.isEmpty(UserPrefs.getString(getApplicationContext(), "clickalarm", "")));
		shakeBox.setChecked(!TextUtils.isEmpty(UserPrefs.getString(getApplicationContext(), "shakealarm", "")));
		boolean minuMode = UserPrefs.getBoolean(getApplicationContext(), "minu_mode", false);
		xiaomiBox.setChecked(minuMode);
		// Exactly one of the two mode boxes starts checked; otherBox is checked when minu_mode is
		// false.
		otherBox.setChecked(!minuMode);
	}

	@Override
	public void initListeners() {
		closeAllBox.setOnClickListener(this);
		killBox.setOnClickListener(this);
		clickBox.setOnClickListener(this);
		shakeBox.setOnClickListener(this);
		xiaomiBox.setOnClickListener(this);
		otherBox.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_mo:
			goBack();
			break;
		case R.id.cb_close_all:
			UserPrefs.putBoolean(getApplicationContext(), "alarm_close", closeAllBox.isChecked());
			break;
		case R.id.btn_kill:
			switchAlarm("killalarm", killBox.isChecked());
			break;
		case R.id.btn_click:
			switchAlarm("clickalarm", clickBox.isChecked());
			break;
		case R.id.btn_shake:
			switchAlarm("shakealarm", shakeBox.isChecked());
			break;
		case R.id.cb_xiaomi:
		case R.id.cb_other:
			// Both mode boxes share this branch: a click on either stores whether it was
			// xiaomiBox, then forces the pair back to one checked box. Clicking an already checked
			// box therefore keeps it checked instead of clearing it.
			UserPrefs.putBoolean(getApplicationContext(), "minu_mode", v == xiaomiBox);
			xiaomiBox.setChecked(v == xiaomiBox);
			otherBox.setChecked(v == otherBox);
			break;
		default:
			break;
		}
	}

	/** 开启或取消一种游戏的开局提醒; 开启的提醒由大厅按每期倒计时设置(scheduleAlarmAt), 此页没有倒计时 */
	private void switchAlarm(String alarmKey, boolean on) {
		if (on) {
			UserPrefs.putString(getApplicationContext(), alarmKey, alarmKey);
		} else {
			// These are the same conditions scheduleAlarmAt uses to choose between starting a
			// service and setting an AlarmManager broadcast, so the matching mechanism is stopped.
			if (DeviceUtil.isMiui() || UserPrefs.getBoolean(getApplicationContext(), "minu_mode", false)) {
				stopAlarmService(alarmKey);
			} else {
				cancelAlarmReceiver(alarmKey);
			}
			// Cleared after cancelling, so a later scheduleAlarmAt call for this key returns
			// early.
			UserPrefs.putString(getApplicationContext(), alarmKey, "");
		}
	}
}
