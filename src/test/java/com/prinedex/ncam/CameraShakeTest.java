/*
 * Checks that ShakeDetector still delivers shakes after a resume, pause and resume cycle. The test
 * adds a fake accelerometer to Robolectric's sensor manager, counts onShake calls in a field, and
 * sends alternating readings with the shadow clock moved forward between them, so the detector
 * sees them spread over time.
 */
package com.prinedex.ncam;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class CameraShakeTest {
    /**
     * Counts the listener's calls; JUnit makes a fresh instance for each test, so the count starts
     * at zero.
     */
    private int shakes;

    /** A shake after a pause and resume (the activity's onPause/onResume) still reaches the listener. */
    @Test
    public void shakeIsDetectedAgainAfterPauseAndResume() {
        Context context = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);

        ShakeDetector detector = new ShakeDetector(context);
        detector.setListener(new ShakeListener() {
            public void onShake() {
                shakes++;
            }
        });
        // The final resume alone has to leave the detector listening; a count of one below shows
        // that the pause in between did not leave it detached.
        detector.resume();
        detector.pause();
        detector.resume();

        // The clock moves two seconds forward first, so the readings come well after the last
        // resume.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        for (int i = 0; i < 4; i++) {
            float v = (i % 2 == 0) ? 20f : -20f;
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(accelerometer, new float[] {v, v, v}).build());
            ShadowSystemClock.advanceBy(Duration.ofMillis(150));
        }
        // Exactly one: the four readings, at 0, 150, 300 and 450 ms, form a single shake and not
        // one per reversal of direction.
        assertEquals(1, shakes);
    }
}
