/*
 * Checks what the camera screen does when the native library has not been loaded: MainActivity
 * shows the licence dialog, never builds the GL surface view, and finishes when the dialog's
 * positive button is pressed.
 */
package com.prinedex.ncam;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class MainActivityLicenceTest {

    /** A plain start has no libncam: the licence dialog shows instead of the camera screen, and OK closes the screen. */
    @Test
    public void plainStartShowsTheLicenceDialogAndOkFinishes() {
        // As on a plain start, whatever an earlier test in this sandbox set.
        CameraScreenHarness.setStatic(MainApplication.class, "libraryLoaded", false);
        // setup takes the activity through create, start and resume and makes it visible, so the
        // dialog is already showing when it is read.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getTitle().toString().equals(activity.getString(R.string.ma_drm_title)));
        assertNull(activity.findViewById(R.id.gl_surface_view));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so anything the click posted has run before isFinishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // Takes the activity through the rest of its lifecycle before the test ends.
        controller.pause().stop().destroy();
    }
}
