/*
 * Dispatches messages by their what code to act on the MainActivity it was built with. The cases
 * start the camera and preview, launch image picking and crop activities, drive the shutter and
 * its countdown sounds, load and upload images, pass on device orientation and show dialogs. Some
 * cases queue work onto the GL view's thread instead of running it here. Cases hand off through
 * activity state: picking an image (12) saves the camera index that a failed crop launch (8)
 * restores, and 51 reposts itself every 100 ms until the camera is previewing, then stores the
 * preview size that 8 requests.
 */
package com.prinedex.ncam;

import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import com.prinedex.l10n.StringMapper;

import java.io.File;

/**
 * A handler for application messages
 */
class MainHandler extends Handler {
    /**
     * The activity whose fields and methods every case reads or changes.
     */
    final MainActivity activity;

    MainHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 2:
            activity.startCameraOnce();
            break;

        case 8:
            Intent i = new Intent("com.prinedex.ncam.action.CROP");
            Bundle extras = new Bundle();
            // The media folder under DCIM is created before the crop starts; mkdirs also creates
            // any missing parent folders.
            File rootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            File mediaPath = new File (rootPath, "NemusCamera");

            // Create media folder
            if ( !mediaPath.exists() )  {
                mediaPath.mkdirs();
            }

            int[] sz = new int[] {
                MainActivity.previewWidth, MainActivity.previewHeight};

            // Aspect and output both equal the preview size, e.g. a 640 x 480 preview asks for a
            // 4:3 crop returned at 640 x 480 pixels.
            extras.putInt("aspectX", sz[0]);
            extras.putInt("aspectY", sz[1]);
            extras.putInt("outputX", sz[0]); // Desired result size
            extras.putInt("outputY", sz[1]);
            extras.putBoolean("setWallpaper", false); // Wallpaper set not supported
            i.putExtras(extras);
            // msg.obj must be the image Uri to crop; any other object fails this cast before the
            // launch.
            i.setData((Uri)msg.obj);
            try {
                // Request code 4097 here differs from the picker's 4096 in case 12, so the two
                // results can be told apart.
                activity.startActivityForResult(i, 4097);
            } catch (Exception e) {
                Log.e("NemusCamera.Main", "startActivityForResult for " + i.getAction() + " has failed.");
                e.printStackTrace();

                // Process failure case
                if (activity.previousCameraIndex != -1) {
                    // The source returns to the camera only if a camera was recorded (not -1);
                    // cameraIndex is restored either way, so it becomes -1 when none was saved.
                    activity.sourceMode = MainActivity.SOURCE_CAMERA;
                }
                activity.cameraIndex = activity.previousCameraIndex;
            }
            break;
        // Image picker. previousCameraIndex is saved here so that a failed crop launch in case 8
        // can restore the camera that was active before picking.
        case 12:
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            activity.startActivityForResult(Intent.createChooser(intent, "Select Image"), 4096);
            activity.pickingImage = true;
            activity.previousCameraIndex = activity.cameraIndex;
            break;

        // This always calls switchCamera(0), even when camera 0 is already in use, so the camera
        // replaces the image that failed to load.
        case 13:
            // Switch back to the camera
            activity.switchCamera(0);

            // Display error dialog
            Bundle errorArgs = new Bundle();
            errorArgs.putString("dialog_title", StringMapper.getString(activity, R.string.main_dialog_error_title));
            errorArgs.putString("dialog_message", StringMapper.getString(activity, R.string.main_dialog_error_msg_image_source));
            errorArgs.putInt("dialog_title_icon", android.R.drawable.ic_dialog_alert);
            errorArgs.putInt("pos_btn_title", android.R.string.ok);
            // Dialog id 3 shows the localized title and message with the alert icon and only an OK
            // button.
            activity.showDialog(3, errorArgs);
            break;

        case 14:
            Uri uri = (Uri) msg.obj;
            // msg.obj must be a Uri; the content it names is deleted from its provider with no
            // selection filter.
            activity.getContentResolver().delete(uri, null, null);
            break;

        // Shutter press. The button stays disabled until another message re-enables it, which
        // blocks a second capture. The capture request is queued so it runs on the GL renderer thread.
        case 15:
            activity.shutterButton.setThumbDrawable(activity.getResources().getDrawable(R.drawable.shutter_busy));
            activity.shutterButton.setEnabled(false);
            // soundIds[0] plays at half volume on both channels, priority 0, no loop, normal rate.
            activity.soundPool.play(activity.soundIds[0], 0.5f, 0.5f, 0, 0, 1.0f);
            activity.glView.queueEvent(new CaptureRequestTask(this));
            break;

        // Countdown steps: 16, 17 and 18 show 3, 2 and 1 on the shutter and play soundIds 4, 3 and
        // 2 quietly at 0.1 volume.
        case 16:
            activity.soundPool.play(activity.soundIds[4], 0.1f, 0.1f, 0, 0, 1.0f);
            activity.shutterButton.setThumbDrawable(activity.getResources().getDrawable(R.drawable.shutter_count_3));
            break;

        case 17:
            activity.soundPool.play(activity.soundIds[3], 0.1f, 0.1f, 0, 0, 1.0f);
            activity.shutterButton.setThumbDrawable(activity.getResources().getDrawable(R.drawable.shutter_count_2));
            break;

        case 18:
            activity.soundPool.play(activity.soundIds[2], 0.1f, 0.1f, 0, 0, 1.0f);
            activity.shutterButton.setThumbDrawable(activity.getResources().getDrawable(R.drawable.shutter_count_1));
            break;

        case 6: {
                // msg.obj is a file path or null; null reports error 13 through showErrorIdle, and
                // the temporary capture path is loaded by a different method from any other path.
                String path = (String) msg.obj;

                if (path == null) {
                    activity.showErrorIdle(13);
                } else {
                    if (path.equals(MainActivity.tempCapturePath)) {
                        activity.loadImageFromTempFile();
                    } else {
                        activity.loadImageFromUri(path);
                    }
                }
            }
            break;

        // The camera is not previewing: the preview restarts.
        case 3:
            activity.startPreview();
            break;

        // The loaded image is uploaded on the GL thread.
        case 7:
            activity.glView.queueEvent(new UploadImageTask(this));
            break;

        case 4:
            // Clearing the keep-screen-on flag lets the display time out again.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            break;

        // msg.obj is the Integer from OrientationListener, e.g. 90. Menu items are rotated only
        // while their menu is shown.
        case 9:
            // Propagate the new orientation
            int degree = Integer.parseInt(msg.obj.toString());
            if (activity.capturePanel != null) {
                activity.capturePanel.setCaptureRotation(degree);
            }

            if (activity.palettePanel != null) {
                activity.palettePanel.setFillLevel(degree);
            }

            if (activity.paletteMenu != null && activity.paletteMenu.isShown()) {
                // Option views are looked up on every orientation change and cast to
                // EffectItemView; each id must exist in its menu, or setOrientation fails on null.
                EffectItemView firstOption = (EffectItemView) activity.paletteMenu.findViewById(R.id.palette_option_first);
                EffectItemView secondOption = (EffectItemView) activity.paletteMenu.findViewById(R.id.palette_option_second);
                EffectItemView bothOption = (EffectItemView) activity.paletteMenu.findViewById(R.id.palette_option_both);

                firstOption.setOrientation(degree);
                secondOption.setOrientation(degree);
                bothOption.setOrientation(degree);
            }

            if (activity.cameraMenu != null && activity.cameraMenu.isShown()) {
                EffectItemView frontOption = (EffectItemView) activity.cameraMenu.findViewById(R.id.camera_option_front);
                EffectItemView backOption = (EffectItemView) activity.cameraMenu.findViewById(R.id.camera_option_back);
                EffectItemView imageOption = (EffectItemView) activity.cameraMenu.findViewById(R.id.camera_option_image);

                frontOption.setOrientation(degree);
                backOption.setOrientation(degree);
                imageOption.setOrientation(degree);
            }

            // update the display rotation info on the renderer
            activity.renderer.setRotation(degree);
            break;
        // Polls until the camera is previewing, retrying through this handler every 100 ms with no
        // limit on attempts; a null parameter set or preview size restarts the preview instead of
        // storing a size.
        case 51:
            {
                CameraState state = CameraHolder.getInstance().getState();
                if (state != CameraState.PREVIEWING) {
                    activity.mainHandler.sendEmptyMessageDelayed(51, 100);
                    break;
                }
                // The fetched parameters are kept on the activity even when the preview size check
                // below fails.
                activity.cameraParameters = CameraHolder.getInstance().getParameters();
                if (activity.cameraParameters == null) {
                    Log.e("NemusCamera.Main", "update camera parameter failed. restart preview.");
                    activity.startPreview();
                    break;
                }
                Camera.Size size = activity.cameraParameters.getPreviewSize();
                if (size == null) {
                    Log.e("NemusCamera.Main", "Parameters.getPreviewSize() returns null. restart preview.");
                    activity.startPreview();
                    break;
                }
                // The preview size becomes the static size used by the crop request, image
                // loading and the external texture.
                MainActivity.previewWidth = size.width;
                MainActivity.previewHeight = size.height;
                Log.v("NemusCamera.Main", "CAMERA_PARAMETER_UPDATED: " + MainActivity.previewWidth + " x " + MainActivity.previewHeight);
            }
            break;
        // Image-source help; its dismissal sends 12 (DialogDismissListener).
        case 21: {
                // Dialog id 2 uses the image_help layout as its body, with an OK button only.
                Bundle args = new Bundle();
                args.putString("dialog_title", StringMapper.getString(activity, R.string.ma_menu_set_image_source));
                args.putInt("dialog_body", R.layout.image_help);
                args.putInt("pos_btn_title", android.R.string.ok);
                activity.showDialog(2, args);
            }
            break;
        default:
            // Ignore unwanted messages
            break;
        }
    }
}
