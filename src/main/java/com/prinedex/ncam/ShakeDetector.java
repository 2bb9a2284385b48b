/*
 * Watches the accelerometer and reports shakes to a ShakeListener. The detector owns the sensor
 * registration and the motion state; a ShakeSensorListener made with it reads and updates the
 * timestamps, last axis values and shake count on each sensor event, then calls the listener. Call
 * resume to start receiving events and pause to stop; resume throws if the accelerometer cannot be
 * registered.
 */
package com.prinedex.ncam;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

public class ShakeDetector {
    private Context context;
    
    private SensorManager sensorManager;
    
    private Sensor accelerometer;
    
    ShakeListener listener;
    
    private final SensorEventListener sensorListener = new ShakeSensorListener(this);

    long lastUpdateTime;
    long lastMotionTime;
    long lastShakeTime;

    int shakeCount;

    /**
     * Starting baseline: the first sample's speed is measured against an axis sum of -3.
     */
    float lastX = -1.0f, lastY = -1.0f, lastZ = -1.0f;

    public ShakeDetector(Context context) {
        this.context = context;
        shakeCount = 0;

        sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);

        if (sensorManager == null) {
            throw new UnsupportedOperationException("Sensors not supported");
        }

        // May be null on devices without an accelerometer. Registration in resume then fails and
        // throws.
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public void setListener(ShakeListener listener) {
        this.listener = listener;
    }

    public void resume() {
        if (sensorManager == null) {
            Log.w("ShakeDetector", "resume(). Sensor service not available. ignored");
            return;
        }

        // SENSOR_DELAY_GAME asks for frequent samples; the listener itself only uses them at most
        // every 100 ms.
        if (!sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_GAME)) {
            sensorManager.unregisterListener(sensorListener);
            throw new UnsupportedOperationException("Accelerometer not supported");
        }
    }

    public void pause() {
        if (sensorManager == null) {
            return;
        }

        sensorManager.unregisterListener(sensorListener);
    }
}
