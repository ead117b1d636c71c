/*
 * Feeds accelerometer readings straight into ShakeDetector to check the force threshold and the
 * grouping in time; the listener records each count it receives.
 */
package com.lanbelix.app.lib.util;

import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShakeDetectorTest {

    private SensorEvent reading(float x, float y, float z) {
        // Robolectric builds the Sensor and the event, since neither can be constructed directly.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        return SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {x, y, z}).build();
    }

    @Test
    public void onlyForcesAboveTheThresholdCountAndQuickRepeatsCountOnce() throws InterruptedException {
        final List<Integer> shakes = new ArrayList<>();
        ShakeDetector detector = new ShakeDetector();
        detector.setOnShakeListener(new ShakeDetector.OnShakeListener() {
            @Override
            public void onShake(int count) {
                shakes.add(count);
            }
        });
        detector.onSensorChanged(reading(0, 0, SensorManager.GRAVITY_EARTH));      // at rest
        // Magnitude √(20² + 9.81²) ≈ 22.3 m/s², about 2.27 g, so the threshold lies above this.
        detector.onSensorChanged(reading(20, 0, SensorManager.GRAVITY_EARTH));     // about 2.2 g
        assertEquals(0, shakes.size());
        // √(30² + 9.81²) ≈ 31.6 m/s², about 3.22 g, which exceeds the threshold and reports count
        // 1.
        detector.onSensorChanged(reading(30, 0, SensorManager.GRAVITY_EARTH));     // about 3.2 g
        detector.onSensorChanged(reading(30, 0, SensorManager.GRAVITY_EARTH));     // same shake
        // After 600 ms the next strong reading counts as a new shake.
        Thread.sleep(600);                                                          // the detector reads wall time
        detector.onSensorChanged(reading(30, 0, SensorManager.GRAVITY_EARTH));
        // The listener got 1 then 2, so the count carried over between shakes instead of
        // restarting.
        assertEquals("[1, 2]", shakes.toString());
    }
}
