/*
 * Reports shakes from accelerometer readings to one OnShakeListener. start looks up the sensor and
 * registers this object, and stop unregisters it. stop therefore needs an earlier start that found
 * a SensorManager, and a listener must be set before events arrive. onSensorChanged compares each
 * accepted reading with the one before and calls onShake when the rate of change reaches the
 * threshold.
 */
package com.zendevo.myplay.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeSensorManager implements SensorEventListener {
	private static final int SHAKE_THRESHOLD = 400;
	private static final int MIN_INTERVAL_MS = 60;
	private SensorManager sensorManager;
	private Sensor accelerometer;
	private OnShakeListener listener;
	private Context context;
	private float lastX;
	private float lastY;
	private float lastZ;
	private long lastTime;
	
	public interface OnShakeListener {
		public void onShake();
	}
	
	public ShakeSensorManager(Context context) {
		this.context = context;
	}
	
	public void start() {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null) {
			// 获取加速度感应器
			accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		// With no accelerometer nothing is registered and onShake never fires.
		if (accelerometer != null) {
			// 注册
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}
	
	public void stop() {
		sensorManager.unregisterListener(this);
	}
	
	public void setListener(OnShakeListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long currentTime = System.currentTimeMillis();
		long diffTime = currentTime - lastTime;
		if (diffTime < MIN_INTERVAL_MS) {
			//两次检测的时间间隔小于MIN_INTERVAL_MS时，直接返回，不响应
			return;
		}
		// Skipped events change neither lastTime nor the last values, so diffTime is measured from
		// the last accepted reading. lastTime starts at 0, so the first event passes the check and
		// mostly just stores its values.
		lastTime = currentTime;
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		float deltaX = x - lastX;
		float deltaY = y - lastY;
		float deltaZ = z - lastZ;
		lastX = x;
		lastY = y;
		lastZ = z;
		// The size of the change per millisecond, times 10000. For example, a change of 5 over 100
		// ms gives 5/100*10000 = 500, which reaches 400 and fires. A change of 3 over 100 ms gives
		// 300 and does not.
		double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / diffTime * 10000;
		if (speed >= SHAKE_THRESHOLD) {
			listener.onShake();
		}		
	}

}
