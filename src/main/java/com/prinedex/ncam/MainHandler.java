package com.prinedex.ncam;

import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.prinedex.l10n.StringMapper;

import java.io.File;

/**
 * A handler for application messages
 */
class MainHandler extends Handler {
    /**
     * The owning activity; every message reads or changes its fields directly.
     */
    final MainActivity activity;

    MainHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Dispatches on msg.what. Unknown codes fall through to default and are ignored.
        switch (msg.what) {
        case 2:
            activity.initializeFirstTime();
            break;

        // Crop request. msg.obj must be the Uri of the image to crop.
        case 8:
            Intent i = new Intent("com.prinedex.ncam.action.CROP");
            Bundle extras = new Bundle();
            File rootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            File mediaPath = new File (rootPath, "NemusCamera");

            // Create media folder
            if ( !mediaPath.exists() )  {
                mediaPath.mkdirs();
            }

            // The crop output uses the same values as its aspect, so the result has exactly this
            // size and no scaling to another ratio.
            int[] sz;
            if (activity.twoDSurface.isTesting()) {
                // If under test, use the preview size.
                sz = new int[] {
                    MainActivity.previewWidth, MainActivity.previewHeight};
            } else {
                // Get uploaded texture size in TwoDSurface
                sz = activity.twoDSurface.getTextureSize();
            }

            extras.putInt("aspectX", sz[0]);
            extras.putInt("aspectY", sz[1]);
            extras.putInt("outputX", sz[0]); // Desired result size
            extras.putInt("outputY", sz[1]);
            extras.putBoolean("setWallpaper", false); // Wallpaper set not supported
            i.putExtras(extras);
            i.setData((Uri)msg.obj);
            try {
                // The crop result comes back to the activity's onActivityResult with request code
                // 4097.
                activity.startActivityForResult(i, 4097);
            } catch (Exception e) {
                Log.e("NemusCamera.Main", "startActivityForResult for " + i.getAction() + " has failed.");
                e.printStackTrace();

                // Process failure case
                if (activity.prev_mode != -1) {
                    activity.effectLevel = 0;
                }
                activity.mode = activity.prev_mode;
            }
            break;
        case 11: // Switch effect button clicked
            // Reset effect level progress bar state
            activity.resetProgressBar();
            activity.effectLevel = 0;

            // Switch to Live Camera Effect mode
            if (activity.mode != 0) {
                activity.switchMode(0);
            }
            break;

        case 10: // Switch effect button clicked
            // Reset effect level progress bar state
            activity.resetProgressBar();
            activity.effectLevel = 0;

            // Switch to Image Buffer Effect mode
            if (activity.mode != 1) {
                activity.switchMode(1);
            }
            break;

        // Image picker. prev_mode is saved here so that a failed crop launch in case 8 can restore
        // the mode that was active before picking.
        case 12:
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            activity.startActivityForResult(Intent.createChooser(intent, "Select Image"), 4096);
            activity.pickingImage = true;
            activity.prev_mode = activity.mode;
            break;

        // Unlike cases 10 and 11, this always calls switchMode(0), even when already in mode 0, so
        // any pending effect request is dropped.
        case 13:
            // Reset effect level progress bar state
            activity.resetProgressBar();
            activity.effectLevel = 0;

            // Invalidate effect request and Switch to Live Camera Effect mode
            activity.switchMode(0);

            // Display error dialog
            Bundle extras2 = new Bundle();
            extras2.putString("dialog_title", StringMapper.getString(activity, 2131427419));
            extras2.putString("dialog_message", StringMapper.getString(activity, 2131427418));
            extras2.putInt("dialog_title_icon", android.R.drawable.ic_dialog_alert);
            extras2.putInt("pos_btn_title", android.R.string.ok);
            activity.showDialog(3, extras2);
            break;

        // msg.obj must be a content Uri. The row is deleted through the activity's
        // ContentResolver.
        case 14:
            Uri uri = (Uri) msg.obj;
            activity.getContentResolver().delete(uri, null, null);
            break;

        // Shutter press. The button stays disabled until another message re-enables it, which
        // blocks a second capture. processCapture is queued so it runs on the GL renderer thread.
        case 15:
            activity.shutterButton.setIcon(activity.getResources().getDrawable(2130837635));
            activity.shutterButton.setEnabled(false);
            activity.controlPanel.onShutter();
            activity.soundPool.play(activity.soundIds[0], 0.5f, 0.5f, 0, 0, 1.0f);
            activity.glSurfaceView.queueEvent(new RenderQueueTask(this));
            break;

        case 16:
            activity.soundPool.play(activity.soundIds[4], 0.1f, 0.1f, 0, 0, 1.0f);
            activity.shutterButton.setIcon(activity.getResources().getDrawable(2130837632));
            break;

        case 17:
            activity.soundPool.play(activity.soundIds[3], 0.1f, 0.1f, 0, 0, 1.0f);
            activity.shutterButton.setIcon(activity.getResources().getDrawable(2130837633));
            break;

        case 18:
            activity.soundPool.play(activity.soundIds[2], 0.1f, 0.1f, 0, 0, 1.0f);
            activity.shutterButton.setIcon(activity.getResources().getDrawable(2130837631));
            break;

        case 20:
            activity.onTakePictureFinished();
            break;

        // msg.obj is a file path. null reports error 13. The default image path is matched by
        // equals, not by file identity.
        case 6: {
                String path = (String) msg.obj;

                if (path == null) {
                    activity.reportError(13);
                } else {
                    if (path.equals(MainActivity.defaultImagePath)) {
                        activity.loadDefaultImage();
                    } else {
                        activity.loadImage(path);
                    }
                }
            }
            break;

        // While a TwoDSurface test is running (no result yet, or not finished), this re-posts
        // itself every 100 ms. The preview restarts only after the test ends.
        case 3:
            boolean testing = false;

            if (activity.twoDSurface.isTesting()) {
                if (activity.twoDSurface.getTestResult() == null || !activity.twoDSurface.isTestFinished())
                    testing = true;
                else
                    testing = false;
            }

            if (!testing) {
                activity.restartPreview();
            } else {
                this.sendEmptyMessageDelayed(3, 100);
            }
            break;

        // Same 100 ms polling as case 3. The surface size is requested on the GL thread only once
        // no test is pending.
        case 7: {
                boolean test = true;

                if (activity.twoDSurface.isTesting()) {
                    if (activity.twoDSurface.getTestResult() == null || !activity.twoDSurface.isTestFinished())
                        test = false;
                }

                if (test) {
                    activity.glSurfaceView.queueEvent(new SurfaceSizeTask(this));
                } else {
                    this.sendEmptyMessageDelayed(7, 100);
                }
            }
            break;

        case 4:
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            break;

        // msg.obj is the Integer from OrientationTracker, e.g. 90. Menu items are rotated only
        // while their menu is shown.
        case 9:
            // Propagate the new orientation
            int degree = Integer.parseInt(msg.obj.toString());
            if (activity.progressBar != null) {
                activity.progressBar.setOrientation(degree);
            }

            if (activity.controlPanel != null) {
                activity.controlPanel.setOrientation(degree);
            }

            if (activity.effectMenu != null && activity.effectMenu.isShown()) {
                EffectItemView v1 = (EffectItemView) activity.effectMenu.findViewById(R.id.effect_item_01);
                EffectItemView v2 = (EffectItemView) activity.effectMenu.findViewById(R.id.effect_item_02);
                EffectItemView v3 = (EffectItemView) activity.effectMenu.findViewById(R.id.effect_item_03);

                v1.setOrientation(degree);
                v2.setOrientation(degree);
                v3.setOrientation(degree);
            }

            if (activity.relitMenu != null && activity.relitMenu.isShown()) {
                EffectItemView v4 = (EffectItemView) activity.relitMenu.findViewById(R.id.relit_item_01);
                EffectItemView v5 = (EffectItemView) activity.relitMenu.findViewById(R.id.relit_item_02);
                EffectItemView v6 = (EffectItemView) activity.relitMenu.findViewById(R.id.relit_item_03);

                v4.setOrientation(degree);
                v5.setOrientation(degree);
                v6.setOrientation(degree);
            }

            // update the display rotation info on the surface
            activity.twoDSurface.setDisplayRotation(degree);
            break;
        case 24:
            activity.progressBar.handleTouchEvent((MotionEvent)msg.obj);
            break;
        case 23:
            activity.progressBar.setState(1);
            activity.progressBar.setProgress(msg.arg1);
            break;
        // Polls every 100 ms until the camera is PREVIEWING. Each break leaves the outer switch. A
        // null parameter set or null preview size restarts the preview instead.
        case 51:
            {
                CameraState state = CameraHolder.getInstance().getState();
                if (state != CameraState.PREVIEWING) {
                    activity.handler.sendEmptyMessageDelayed(51, 100);
                    break;
                }
                activity.parameters = CameraHolder.getInstance().getParameters();
                if (activity.parameters == null) {
                    Log.e("NemusCamera.Main", "update camera parameter failed. restart preview.");
                    activity.restartPreview();
                    break;
                }
                Camera.Size size = activity.parameters.getPreviewSize();
                if (size == null) {
                    Log.e("NemusCamera.Main", "Parameters.getPreviewSize() returns null. restart preview.");
                    activity.restartPreview();
                    break;
                }
                // The preview size becomes the static size used by crop tests, SurfaceSizeTask and
                // the default capture and texture size.
                MainActivity.previewWidth = size.width;
                MainActivity.previewHeight = size.height;
                Log.v("NemusCamera.Main", "CAMERA_PARAMETER_UPDATED: " + MainActivity.previewWidth + " x " + MainActivity.previewHeight);
                // set default camera capture resolution
                activity.cameraView.setCaptureSize(MainActivity.previewWidth, MainActivity.previewHeight);
                // set default texture size with camera capture resolution
                activity.cameraView.setTextureSize(MainActivity.previewWidth, MainActivity.previewHeight);
            }
            break;
        // Only PREVIEW_FAILED is acted on. Rendering switches to on-demand so frames are drawn
        // only when requested.
        case 52:
            CameraState state = CameraHolder.getInstance().getState();
            switch (state) {
            case PREVIEW_FAILED:
                activity.glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                activity.onPreviewFailed();
                break;
            default:
                break;
            }
            break;

        // Queues a single render pass on the GL thread. It is skipped while either view is null.
        case 22: {
                if (activity.glSurfaceView != null && activity.twoDSurface != null) {
                    activity.glSurfaceView.queueEvent(activity.twoDSurface.renderOnceTask);
                }
            }
            break;
        // statCount counts 0 to 5, so the history is logged on every sixth tick, about every 6 s
        // at the 1000 ms rate. The tick re-arms only while cameraView is non-null.
        case 256:
            if (activity.statCount >= 5) {
                Log.d("NemusCamera.Main", "STAT-CamData :" + activity.stageStatistics.getTimer(Stage.PREVIEW).describeHistory());
                Log.d("NemusCamera.Main", "STAT-Convert :" + activity.stageStatistics.getTimer(Stage.CONVERT).describeHistory());
                Log.d("NemusCamera.Main", "STAT-Texture :" + activity.stageStatistics.getTimer(Stage.TEXTURE_UPLOAD).describeHistory());
                Log.d("NemusCamera.Main", "STAT-Draw : " + activity.stageStatistics.getTimer(Stage.DRAW).describeHistory());
                Log.d("NemusCamera.Main", "STATE-Queue: " + CameraBufferQueue.getInstance().toString());
                activity.statCount = 0;
            } else {
                activity.statCount++;
            }

            if (activity.cameraView != null) {
                StageTimer camera = activity.stageStatistics.getTimer(Stage.PREVIEW);
                StageTimer texture = activity.stageStatistics.getTimer(Stage.TEXTURE_UPLOAD);
                StageTimer draw = activity.stageStatistics.getTimer(Stage.DRAW);

                activity.cameraView.showStatistics(String.format("Cam=%.0ffps\nUp=%.0ffps\nDraw=%.0ffps", camera.fps, texture.fps, draw.fps));
                Message m = Message.obtain(this, 256);
                this.sendMessageDelayed(m, 1000);
            }
            break;
        default:
            // Ignore unwanted messages
            break;
        }
    }
}
