package com.lanbelix.app.lib.util;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Accelerometer listener that reports shakes. A shake is a reading above SHAKE_THRESHOLD_GRAVITY
 * (in g); shakes closer than SHAKE_SLOP_TIME_MS count once, and the count starts again after
 * SHAKE_COUNT_RESET_TIME_MS without a shake. Example: three quick shakes call onShake(1),
 * onShake(2), onShake(3).
 */
public class ShakeDetector implements SensorEventListener {
	private static final float SHAKE_THRESHOLD_GRAVITY = 2.7f;
	private static final int SHAKE_SLOP_TIME_MS = 500;
	private static final int SHAKE_COUNT_RESET_TIME_MS = 3000;

	private OnShakeListener mListener;
	private long mShakeTimestamp;
	private int mShakeCount;

	public interface OnShakeListener {
		/** count is 1 for the first shake of a series */
		void onShake(int count);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		this.mListener = listener;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (mListener == null || event.values.length < 3)
			return;

		float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
		float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
		float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;

		// About 1 at rest (gravity alone)
		double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
		if (gForce <= SHAKE_THRESHOLD_GRAVITY)
			return;

		long now = System.currentTimeMillis();
		if (mShakeTimestamp + SHAKE_SLOP_TIME_MS > now)
			return;

		if (mShakeTimestamp + SHAKE_COUNT_RESET_TIME_MS < now)
			mShakeCount = 0;

		mShakeTimestamp = now;
		mShakeCount++;
		mListener.onShake(mShakeCount);
	}
}
