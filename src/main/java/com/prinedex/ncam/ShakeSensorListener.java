/*
 * Turns accelerometer events into shake notifications, keeping all its state in the ShakeDetector
 * it was given.
 */
package com.prinedex.ncam;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.SystemClock;

class ShakeSensorListener implements SensorEventListener {
    final ShakeDetector shaker;

    ShakeSensorListener(ShakeDetector shaker) {
        this.shaker = shaker;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        final float SHAKE_THRESHOLD = 300.0f;
        final int SHAKE_COUNT = 3;

        long currentTime = SystemClock.uptimeMillis();

        // More than 500 ms since the last fast sample resets the count, so the fast samples must
        // come close together.
        if (currentTime - shaker.lastMotionTime > 500) {
            shaker.shakeCount = 0;
        }

        // Samples are used at most every 100 ms; speed is the change in the sum of the three axes
        // per ms times 10000, e.g. a change of 5 over 125 ms gives 400, above the 300 threshold.
        if ((currentTime - shaker.lastUpdateTime) > 100) {
            long diffTime = currentTime - shaker.lastUpdateTime;
            float speed = Math.abs(event.values[0] + event.values[1] + event.values[2]
                    - shaker.lastX - shaker.lastY - shaker.lastZ) / diffTime * 10000;

            if (speed > SHAKE_THRESHOLD) {
                shaker.shakeCount += 1;
                // Three fast samples, with more than 1000 ms since the last reported shake, make a
                // shake; the count then restarts at zero.
                if (shaker.shakeCount >= SHAKE_COUNT
                        && currentTime - shaker.lastShakeTime > 1000) {
                    // Yes, its shaking.

                    shaker.lastShakeTime = currentTime;
                    shaker.shakeCount = 0;

                    if (shaker.listener != null) {
                        shaker.listener.onShake();
                    }
                }

                shaker.lastMotionTime = currentTime;
            }

            shaker.lastUpdateTime = currentTime;
            shaker.lastX = event.values[0];
            shaker.lastY = event.values[1];
            shaker.lastZ = event.values[2];
        }
    }
}
