/*
 * Robolectric tests, run in landscape, of the screen's menus and dialogs, with ManagedDialogs
 * registered so that showDialog(id, args) reaches onCreateDialog and onPrepareDialog with its
 * arguments. They cover switching between back and front cameras, choosing an image as the source
 * through the help, picker and crop requests, the style menu's three layouts, the options menu's
 * dialog and the order in which back closes things. Several tests destroy the activity and start a
 * fresh harness, which also resets CameraHolder, to check that a choice written to the preferences
 * file is read back on the next start.
 */
package com.prinedex.ncam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.prinedex.l10n.L10NResourceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land", shadows = CameraScreenHarness.ManagedDialogs.class)
public class CameraScreenMenuTest {

    private static SharedPreferences prefs(Activity a) {
        // All saved state that the tests check lives in this preferences file, opened with mode 0,
        // which is Context.MODE_PRIVATE.
        return a.getSharedPreferences("NemusCameraPref", 0);
    }

    private static int thumbRes(View button) {
        // Reads the button's private thumbDrawable and asks Robolectric which resource created it,
        // so icons are compared by resource id rather than by pixels.
        return shadowOf((Drawable) CameraScreenHarness.getField(button, "thumbDrawable")).getCreatedFromResId();
    }

    /** Front needs two cameras; sliding from the menu button onto front switches to it, back returns; the camera is saved. */
    @Test
    public void cameraMenuSwitchesBetweenBackAndFrontAndTheChoiceIsRestored() {
        CameraScreenHarness one = CameraScreenHarness.start(1);
        // With a single camera the menu still opens, but choosing front must leave camera 0 in
        // use.
        one.tap(one.activity.findViewById(R.id.panel_targeter_1), 10, 10);
        assertTrue(one.activity.cameraMenu.isShown());
        one.activity.findViewById(R.id.camera_option_front).performClick();
        // 700 ms gives any delayed camera switch time to run before the index is checked.
        one.advance(700);
        assertEquals(0, one.activity.cameraIndex);
        // Each start builds a new activity and camera holder, so the old screen is closed first.
        one.controller.pause().stop().destroy();

        CameraScreenHarness h = CameraScreenHarness.start(2);
        MainActivity a = h.activity;
        View button = a.findViewById(R.id.panel_targeter_1);
        View front = a.findViewById(R.id.camera_option_front);
        // Only DOWN is sent: the menu opens on the press, so the finger can slide onto an option
        // without lifting.
        h.touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        assertTrue(a.cameraMenu.isShown());
        h.advance(20);
        int[] b = new int[2];
        int[] f = new int[2];
        button.getLocationInWindow(b);
        front.getLocationInWindow(f);
        // The option's centre is taken relative to the button, because touch() adds the button's
        // window position. With the button at x 0, and front at x 80 and 60 wide, x becomes 80 +
        // 30 = 110.
        float x = f[0] - b[0] + front.getWidth() / 2f;
        float y = f[1] - b[1] + front.getHeight() / 2f;
        h.touch(button, MotionEvent.ACTION_MOVE, x, y);
        h.touch(button, MotionEvent.ACTION_UP, x, y);
        // Lifting over the option both chooses it and closes the menu.
        assertFalse(a.cameraMenu.isShown());
        h.advance(700);
        h.idle();
        assertEquals(1, a.cameraIndex);
        assertEquals(1, CameraHolder.getInstance().cameraId);
        // The choice is saved as 1 under PreferedCam, which the next start reads.
        assertEquals(1, prefs(a).getInt("PreferedCam", -1));
        h.controller.pause().stop().destroy();

        // A third start with two cameras must reopen camera 1 from the saved choice.
        h = CameraScreenHarness.start(2);
        assertEquals(1, h.activity.cameraIndex);
        assertEquals(1, CameraHolder.getInstance().cameraId);
        h.tap(h.activity.findViewById(R.id.panel_targeter_1), 10, 10);
        h.activity.findViewById(R.id.camera_option_back).performClick();
        h.advance(700);
        h.idle();
        assertEquals(0, CameraHolder.getInstance().cameraId);
    }

    /** Image source: the help dialog first; its "don't show again" is saved, then the picker opens, and a pick asks for a crop at preview size. */
    @Test
    public void imageSourceShowsTheHelpOnceThenThePickerAndCropsThePick() {
        CameraScreenHarness h = CameraScreenHarness.start(1);
        MainActivity a = h.activity;
        // The first click on the image option shows the help dialog, because its flag is still
        // unset.
        a.findViewById(R.id.camera_option_image).performClick();
        h.idle();
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        assertEquals(a.getString(R.string.main_dialog_msg_image_source_select_info),
                ((TextView) help.findViewById(R.id.image_help_info)).getText().toString());
        ((CheckBox) help.findViewById(R.id.image_help_check)).setChecked(true);
        ((AlertDialog) help).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Ticking the check box and pressing OK stores false under showImageSourceHelp, then
        // starts the picker.
        h.idle();
        assertFalse(prefs(a).getBoolean("showImageSourceHelp", true));

        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(4096, picker.requestCode);
        // The started intent wraps the GET_CONTENT request in EXTRA_INTENT, as a chooser does, so
        // the action and type are read from the inner intent.
        Intent get = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("image/*", get.getType());

        a.findViewById(R.id.camera_option_image).performClick();
        h.idle();
        // The latest dialog is still the help dialog and it is not showing, so the second click
        // went straight to the picker.
        assertEquals(help, ShadowDialog.getLatestDialog());
        assertFalse(help.isShowing());
        picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(4096, picker.requestCode);

        Uri picked = Uri.parse("file:///sdcard/DCIM/picked.jpg");
        // Returning a picked Uri makes the activity request a crop of that same Uri.
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        h.idle();
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(4097, crop.requestCode);
        assertEquals("com.prinedex.ncam.action.CROP", crop.intent.getAction());
        assertEquals(picked, crop.intent.getData());
        // The crop is sized to the preview: outputX is the preview width and aspectY the preview
        // height.
        assertEquals(MainActivity.previewWidth, crop.intent.getIntExtra("outputX", 0));
        assertEquals(MainActivity.previewHeight, crop.intent.getIntExtra("aspectY", 0));
        // While the image is being picked and cropped, no camera is selected, as index -1 shows.
        assertEquals(-1, a.cameraIndex);

        // receiveResult calls the result callback directly, and the asserts pass without an idle,
        // so cancelling restores camera 0 and the camera source within that callback.
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, a.cameraIndex);
        assertEquals(MainActivity.SOURCE_CAMERA, a.sourceMode);
    }

    /** Picks an image and returns the crop request that follows. */
    private static ShadowActivity.IntentForResult pickImage(CameraScreenHarness h) {
        MainActivity a = h.activity;
        // Clears both the saved help flag and the activity's showImageHelp field, so the click
        // opens the picker without the help dialog.
        a.setShowImageHelp(false);
        a.showImageHelp = 0;
        a.findViewById(R.id.camera_option_image).performClick();
        h.idle();
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("file:///sdcard/DCIM/picked.jpg")));
        h.idle();
        return shadowOf(a).getNextStartedActivityForResult();
    }

    /** The cropped image (the crop's temp file) becomes the grid's source in place of the camera. */
    @Test
    public void croppedImageIsUploadedToTheRenderer() throws Exception {
        CameraScreenHarness h = CameraScreenHarness.start(1);
        MainActivity a = h.activity;
        ShadowActivity.IntentForResult crop = pickImage(h);
        // The crop's output is expected at tempCapturePath, so a 64 by 48 PNG is written there
        // before the result arrives.
        new java.io.File(MainActivity.tempCapturePath).getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(MainActivity.tempCapturePath)) {
            android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // Pausing before the result and resuming after it follows the order in which Android
        // delivers onActivityResult, ahead of onResume.
        h.controller.pause();
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("isPicasa", true));
        h.controller.resume();
        h.idle();
        h.gl(() -> { });
        // The 64 by 48 picture ends up in a buffer sized to the preview, in the 3/2
        // bytes-per-pixel layout of a camera frame, whatever the size of the input.
        assertEquals(MainActivity.previewWidth * MainActivity.previewHeight * 3 / 2, a.imageBytes.length);
        // A renderer cameraId of -1 shows that the renderer now draws the image rather than a
        // camera.
        assertEquals(-1, CameraScreenHarness.getField(a.renderer, "cameraId"));
        assertEquals(MainActivity.SOURCE_IMAGE, a.sourceMode);
    }

    /** A crop result that cannot be loaded brings the camera back and says so. */
    @Test
    public void unreadableImageReturnsToTheCameraWithAnError() {
        CameraScreenHarness h = CameraScreenHarness.start(1);
        MainActivity a = h.activity;
        ShadowActivity.IntentForResult crop = pickImage(h);
        // Intent(String) takes the text as the action, so this result carries no data Uri, and
        // this test writes no temp file.
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent("content://media/external/images/media/9"));
        h.idle();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        assertEquals(a.getString(R.string.main_dialog_error_msg_image_source), shadowOf(error).getMessage().toString());
        // After the error the screen is back on camera 0 with the camera source.
        assertEquals(0, a.cameraIndex);
        assertEquals(MainActivity.SOURCE_CAMERA, a.sourceMode);
    }

    /** The style menu's first, second and both set the renderer's layout, the menu button's icon and the saved style, restored on the next start. */
    @Test
    public void styleMenuSetsTheLayoutTheIconAndTheSavedStyle() {
        // items[i] and icons[i] pair each style option with the icon the button should then show.
        // Option i selects layout i + 1, so "both" gives layout 3.
        int[] items = {R.id.palette_option_first, R.id.palette_option_second, R.id.palette_option_both};
        int[] icons = {R.drawable.panel_icon_mv_first, R.drawable.panel_icon_mv_second, R.drawable.panel_icon_mv_both};
        for (int i = 0; i < 3; i++) {
            // Each style gets a fresh screen, so no earlier choice is still in effect.
            CameraScreenHarness h = CameraScreenHarness.start(1);
            MainActivity a = h.activity;
            View button = a.findViewById(R.id.panel_targeter_2);
            h.tap(button, 10, 10);
            assertTrue(a.paletteMenu.isShown());
            a.findViewById(items[i]).performClick();
            // Flushes the GL queue so any layout change queued there has run before layoutIndex is
            // read.
            h.gl(() -> { });
            assertFalse(a.paletteMenu.isShown());
            assertEquals(i + 1, CameraScreenHarness.getField(a.renderer, "layoutIndex"));
            assertEquals(icons[i], thumbRes(button));
            // The saved style is checked only after pause, by which point MultiViewMode must have
            // been written.
            h.controller.pause();
            assertEquals(i + 1, prefs(a).getInt("MultiViewMode", -1));
            h.controller.stop().destroy();

            // The next start must restore the style into the panel, the renderer and the button's
            // icon.
            h = CameraScreenHarness.start(1);
            assertEquals(i + 1, h.activity.palettePanel.getStyleId());
            assertEquals(i + 1, CameraScreenHarness.getField(h.activity.renderer, "layoutIndex"));
            assertEquals(icons[i], thumbRes(h.activity.findViewById(R.id.panel_targeter_2)));
            h.controller.pause().stop().destroy();
        }
    }

    /** The options menu's item opens dialog 0, whose button opens the translation screen and closes the dialog. */
    @Test
    public void optionsMenuDialogOpensTheTranslationScreen() {
        CameraScreenHarness h = CameraScreenHarness.start(1);
        MainActivity a = h.activity;
        // The menu is built in a RoboMenu, created and then prepared, as the framework does before
        // an item is selected.
        Menu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        assertTrue(a.onPrepareOptionsMenu(menu));
        a.onOptionsItemSelected(menu.getItem(0));
        h.idle();
        // Item 0 calls showDialog for dialog 0, which ManagedDialogs creates, prepares and shows.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Its last_used_button both starts the translation screen and dismisses the dialog.
        dialog.findViewById(R.id.last_used_button).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(L10NResourceActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(dialog.isShowing());
    }

    /** Back closes the palette, then a menu; with nothing open it asks to exit: Cancel stays, OK finishes. */
    @Test
    public void backKeyClosesWhatIsOpenThenAsksToExit() {
        CameraScreenHarness h = CameraScreenHarness.start(1);
        MainActivity a = h.activity;
        // Clicking the palette thumb opens the palette at once, in panel state 1, without any
        // settle.
        a.findViewById(R.id.panel_thumb_1).performClick();
        assertEquals(1, a.palettePanel.getPanelState());
        a.onBackPressed();
        assertEquals(0, a.palettePanel.getPanelState());

        h.tap(a.findViewById(R.id.panel_targeter_1), 10, 10);
        assertTrue(a.cameraMenu.isShown());
        a.onBackPressed();
        assertFalse(a.cameraMenu.isShown());
        // No exit dialog yet: each back press closes only the topmost open thing.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // With nothing open, back asks to exit with the ma_msg text.
        a.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.ma_msg), shadowOf(exit).getMessage().toString());
        // Cancel dismisses the dialog and the activity keeps running.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        h.idle();
        assertFalse(exit.isShowing());
        assertFalse(a.isFinishing());

        // A second back shows a new exit dialog, and OK on it finishes the activity.
        a.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        h.idle();
        assertTrue(a.isFinishing());
    }
}
