/*
 * Drives the camera screen's sensor behaviour on a landscape Robolectric device: an accelerometer
 * shake that resets the full-screen effect's setting, orientation events that turn the renderer
 * and the panel views, and the keep-screen-on flag running out after a period without touches.
 * Each test starts the screen through CameraScreenHarness and reads the results back through the
 * activity, the renderer and reflected fields. Simulated time is moved with the shadow clock or
 * the harness's advance.
 */
package com.prinedex.ncam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class CameraScreenSensorTest {

    /**
     * Runs the read through the harness's gl hook and passes the result out through a one-element
     * array, because a lambda can only write into an effectively final holder.
     */
    private static String params(CameraScreenHarness h) {
        String[] out = new String[1];
        h.gl(() -> out[0] = h.activity.renderer.serializeEffectParams());
        return out[0];
    }

    /** Shaking the phone resets the setting of the effect shown full screen. */
    @Test
    public void shakeResetsTheFullScreenEffect() {
        Context app = RuntimeEnvironment.getApplication();
        // The saved setting and the accelerometer are both in place before the harness starts the
        // screen, so the screen finds them when it starts.
        app.getSharedPreferences("NemusCameraPref", 0).edit().putString("EffectDataSchema", "4:0a0b0c0d").commit();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        CameraScreenHarness h = CameraScreenHarness.start(1);
        // Tapping cell 1 and settling leaves the renderer in state 2, the full-screen state that
        // RendererTest reaches after a tap and its animation.
        h.tapCell(1);
        h.settle();
        assertEquals(2, h.activity.renderer.getState());
        assertTrue(params(h).contains("4:0a0b0c0d"));

        // Four readings alternating between +20 and -20 on every axis, 150 ms apart, form the
        // shake; CameraShakeTest sends the same pattern and counts exactly one shake.
        for (int i = 0; i < 4; i++) {
            float v = (i % 2 == 0) ? 20f : -20f;
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(accelerometer, new float[] {v, v, v}).build());
            ShadowSystemClock.advanceBy(Duration.ofMillis(150));
        }
        assertFalse(params(h).contains("4:0a0b0c0d"));
    }

    /** A turn of the phone rotates the panels' icons and the renderer's effects. */
    @Test
    public void orientationRotatesTheIconsAndTheRenderer() {
        CameraScreenHarness h = CameraScreenHarness.start(1);
        MainActivity a = h.activity;
        int display = Util.getDisplayRotation(a);
        OrientationEventListener listener = (OrientationEventListener) CameraScreenHarness.getField(a, "orientationListener");
        // The listener reports device orientation, so the display rotation is subtracted, modulo
        // 360, to aim at 90 relative to the display: with display 0 this sends 90, and with
        // display 90 it sends 0.
        listener.onOrientationChanged((90 - display + 360) % 360);
        h.idle();
        // The same 90 degrees must reach the renderer and, through their rotation fields, a
        // targeter panel and the capture button.
        assertEquals(90, a.renderer.rotation);
        assertEquals(90, CameraScreenHarness.getField(a.findViewById(R.id.panel_targeter_1), "rotation"));
        assertEquals(90, CameraScreenHarness.getField(a.findViewById(R.id.capture_button), "rotation"));
        // lying flat, the phone gives no orientation: the last one stays
        listener.onOrientationChanged((180 - display + 360) % 360);
        // The looper is idled only after both events, so the 180 asserted below shows that
        // ORIENTATION_UNKNOWN did not replace it.
        listener.onOrientationChanged(OrientationEventListener.ORIENTATION_UNKNOWN);
        h.idle();
        assertEquals(180, a.renderer.rotation);
    }

    /** The screen stays on for two minutes after the last touch, then may sleep. */
    @Test
    public void screenStaysOnTwoMinutesAfterTheLastInteraction() {
        CameraScreenHarness h = CameraScreenHarness.start(1);
        MainActivity a = h.activity;
        // Timeline: a touch at 100 s, a check at 200 s (100 s after the touch, still on), and a
        // check at 220.001 s (120.001 s after, off); because the 100 s before the touch were not
        // counted, the timer runs from the last interaction and not from the start.
        h.advance(100000);
        a.onUserInteraction();
        h.advance(100000);
        assertTrue(keptOn(a));
        h.advance(20001);
        assertFalse(keptOn(a));
    }

    /**
     * Tests FLAG_KEEP_SCREEN_ON in the window's current layout attributes.
     */
    private static boolean keptOn(MainActivity a) {
        return (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }
}
