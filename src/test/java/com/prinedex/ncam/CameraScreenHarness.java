/*
 * Shared driver for the camera screen tests. start() registers shadow cameras, resets the
 * CameraHolder singleton, builds and resumes MainActivity, then sizes the GL surface and draws a
 * first preview frame. gl() queues a task on the GLSurfaceView and blocks until it has run.
 * waitForCamera() drains CameraHolder's worker looper, idle() alternates that with the main
 * looper, and advance() moves the main clock. Touch helpers map view coordinates into the window,
 * reflection helpers read private renderer fields and static tables, and ManagedDialogs replaces
 * Activity.showDialog for tests that register it as a shadow.
 */
package com.prinedex.ncam;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Starts the camera screen behind the licence check, with the given cameras, and drives what the
 * host does not: the GL thread's callbacks, the camera worker thread and the clock.
 */
final class CameraScreenHarness {
    /**
     * Kept so that a test can pause, stop and destroy the activity before starting a new harness.
     */
    final ActivityController<MainActivity> controller;
    final MainActivity activity;

    private CameraScreenHarness(ActivityController<MainActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    /** Cameras 0 (back) .. count-1 (front), a mounted SD card, and the screen resumed and drawn. */
    static CameraScreenHarness start(int cameras) {
        NativeTestSupport.load();
        // Picture saving needs external storage to read as mounted before the activity starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Camera 0 faces back and every later one faces front, so start(2) gives one of each.
        for (int i = 0; i < cameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = i == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(i, info);
        }
        // CameraHolder is a singleton that counts cameras once; each test gets its own.
        setStatic(CameraHolder.class, "instance", null);
        // setup() creates, starts and resumes the activity. The steps below must follow in this
        // order: the camera worker opens the camera, the surface gets its size, and only then is a
        // frame drawn.
        CameraScreenHarness h = new CameraScreenHarness(Robolectric.buildActivity(MainActivity.class).setup());
        h.idle();
        h.surface();
        h.previewFrame();
        h.settle();
        return h;
    }

    /** The camera delivers one preview frame and the renderer draws it. */
    void previewFrame() {
        CameraHolder holder = CameraHolder.getInstance();
        Camera.Size size = holder.getParameters().getPreviewSize();
        // The buffer has the size of a YUV 4:2:0 preview frame, width times height times 3/2
        // bytes; a 640 by 480 preview would give 460800 bytes.
        shadowOf(holder.camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        frame();
    }

    /** What the host does when the GL surface comes up. */
    void surface() {
        // Passes null for the GL object and the view's current size, as the host would when the
        // surface is created.
        gl(() -> activity.renderer.onSurfaceChanged(null, activity.glView.getWidth(), activity.glView.getHeight()));
    }

    /** Runs r on the GL thread, after everything queued there before it. */
    void gl(Runnable r) {
        CountDownLatch done = new CountDownLatch(1);
        // The latch is counted down in finally, so a task that throws still releases the wait.
        // assertTrue fails the test if the task has not run within ten seconds.
        activity.glView.queueEvent(() -> {
            try {
                r.run();
            } finally {
                done.countDown();
            }
        });
        try {
            assertTrue(done.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Draws one frame on the GL thread and lets the main thread handle what it posted. */
    void frame() {
        gl(() -> activity.renderer.onDrawFrame(null));
        idle();
    }

    /** Lets time pass and draws frames until animations (350 ms at most) have ended. */
    void settle() {
        // 12 rounds of 50 ms give 600 ms of clock, comfortably past a 350 ms animation, with a
        // frame drawn after each step.
        for (int i = 0; i < 12; i++) {
            advance(50);
            frame();
        }
    }

    void advance(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Handles the main thread's due messages, including what the worker and GL threads posted. */
    void idle() {
        // The worker and the main thread can hand work back and forth, so three rounds of draining
        // both handle chains of up to three hand-offs.
        for (int i = 0; i < 3; i++) {
            waitForCamera();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits until CameraHolder's worker thread has handled everything sent to it. */
    void waitForCamera() {
        // The worker's looper is reached through CameraHolder's private workerHandler field.
        Looper worker = ((android.os.Handler) getField(CameraHolder.getInstance(), "workerHandler")).getLooper();
        shadowOf(worker).idle();
    }

    /** Sends one touch event at (x, y) in view's coordinates, through the window. */
    void touch(View view, int action, float x, float y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Adding the view's window position turns view coordinates into window coordinates; the
        // event is then dispatched from the decor view so that parent layers can intercept it as
        // they would a real touch.
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                x + at[0], y + at[1], 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(e);
        e.recycle();
    }

    /** A tap at (x, y) of view. */
    void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    /** Taps the centre of cell index of the current grid (in the renderer's rects). */
    void tapCell(int index) {
        android.graphics.Rect r = cell(index);
        // After the tap, the empty GL call waits for any work that the tap queued on the GL
        // thread, and idle handles what that work posted back.
        tap(activity.glView, r.exactCenterX(), r.exactCenterY());
        gl(() -> { });
        idle();
    }

    android.graphics.Rect cell(int index) {
        android.graphics.Rect[][] rects = (android.graphics.Rect[][]) getStatic(CameraRenderer.class, "activeRects");
        // activeRects holds one row of cell rects per layout; the renderer's private layoutIndex
        // picks the row in use.
        return rects[(Integer) getField(activity.renderer, "layoutIndex")][index];
    }

    static Object getField(Object target, String name) {
        try {
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static Object getStatic(Class<?> c, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void setStatic(Class<?> c, String name, Object value) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Robolectric's showDialog(id, args) calls onCreateDialog(id) without the args; the framework
     * calls onCreateDialog(id, args) once per id, then onPrepareDialog(id, dialog, args), and shows.
     */
    @Implements(Activity.class)
    public static class ManagedDialogs extends ShadowActivity {
        @RealObject
        private Activity real;
        private final Map<Integer, Dialog> dialogs = new HashMap<Integer, Dialog>();

        @Implementation
        protected boolean showDialog(int id, Bundle args) {
            // Dialogs are cached per id for the life of this shadow's activity, so onCreateDialog
            // runs once per id, while onPrepareDialog runs on every show.
            Dialog dialog = dialogs.get(id);
            if (dialog == null) {
                dialog = ReflectionHelpers.callInstanceMethod(real, "onCreateDialog",
                        ClassParameter.from(int.class, id), ClassParameter.from(Bundle.class, args));
                if (dialog == null) {
                    // A null from onCreateDialog is not cached and makes showDialog return false.
                    return false;
                }
                dialogs.put(id, dialog);
            }
            ReflectionHelpers.callInstanceMethod(real, "onPrepareDialog", ClassParameter.from(int.class, id),
                    ClassParameter.from(Dialog.class, dialog), ClassParameter.from(Bundle.class, args));
            dialog.show();
            return true;
        }
    }
}
