/*
 * Turns three-axis sensor readings into a single shake event. Readings that arrive less than 70 ms
 * apart are skipped. Once the change speed reaches 3000, it vibrates, calls listener and latches
 * shakeDetected. stopListening unregisters from the static sensorManager and clears the latch, so
 * another shake can be reported.
 */
package com.ad.sdk.detect;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;

/**
 * 摇一摇检测封装类。
 */
public final class ShakeDetector implements SensorEventListener {
	/**
	 * 默认为false。该字段的值为true时，摇一摇检测结束。
	 */
	public boolean shakeDetected = false;
	private long lastUpdate;
	private float lastZ;
	private float lastY;
	private float lastX;
	/**
	 * 摇一摇的检测回调。
	 */
	public ShakeCallback listener;
	/**
	 * SensorManager对象引用。
	 */
	public static SensorManager sensorManager;
	/**
	 * 实际测量传感器的对象引用。
	 */
	public Sensor sensor;
	/**
	 * 震动硬件控制对象的引用。
	 */
	public Vibrator vibrator;
	/**
	 * Context
	 */
	public Context context;

	/**
	 * @param context
	 *            Context对象。
	 */
	public ShakeDetector(Context context) {
		this.context = context;
	}

	/**
	 * 设置传感器停止检测。
	 */
	public final void stopListening() {
		if (sensorManager != null) {
			// 传感器停止
			sensorManager.unregisterListener(this);
		}

		shakeDetected = false;
	}

	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public final void onSensorChanged(SensorEvent event) {
		long curTime = System.currentTimeMillis();

		if ((curTime - lastUpdate) >= 70) {
			long diffTime = (curTime - lastUpdate);
			lastUpdate = curTime;

			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];

			float deltaX = x - lastX;
			float deltaY = y - lastY;
			float deltaZ = z - lastZ;

			lastX = x;
			lastY = y;
			lastZ = z;

			// Change per millisecond scaled by 10000: a combined change of 21 over 70 ms gives 21
			// / 70 * 10000 = 3000, which is enough to trigger.
			double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / diffTime * 10000;

			if (speed >= 3000 && !shakeDetected) {// 晃动必须要大于等于3000
				try {
					// 震动
					vibrator.vibrate(500);
				} catch (Exception e) {
					// A vibration failure is only printed, so listener is still notified.
					e.printStackTrace();
				}

				// listener must be set before sensor events arrive.
				listener.onShake();// 检测返回
				shakeDetected = true; // 检测完成
			}
		}
	}
}
