/*
 * Runs the main capture screen: an OpenGL ES 2 preview drawn by CameraRenderer from CameraHolder
 * frames or from a still image chosen in a picker, with an effect palette, camera and palette
 * option menus, and PNG saving with a gallery thumbnail. onCreate wires views, listeners and the
 * renderer, and restores the camera index, effect order and multi-view style from
 * SharedPreferences. onResume rebuilds the palette items, resumes GL and schedules init work on
 * mainHandler. onPause stops the preview and writes the same preferences back through
 * savePreferences. Work that touches renderer GL state is queued on the GL thread with
 * glView.queueEvent, while UI steps go through mainHandler or idle handlers.
 */
package com.prinedex.ncam;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.media.SoundPool;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prinedex.gallery.GalleryManager;
import com.prinedex.l10n.L10NResourceActivity;
import com.prinedex.l10n.StringMapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;

public class MainActivity extends Activity implements PaletteDragCallback {

    private static final String TAG = "NemusCamera.Main";
    /**
     * Preference key for the camera index; a stored CAMERA_NONE (-1) is turned into camera 0 when
     * onCreate reads it.
     */
    private static final String PREFCAM = "PreferedCam";
    private static final String PREF = "NemusCameraPref";
    private static final String PREF_SHOW_IMAGESOURCE = "showImageSourceHelp";
    /**
     * Key for the serialized effect parameters, read in onResume and written by savePreferences.
     */
    private static final String PREF_EFFECT_DATA_20 = "EffectDataSchema";
    /**
     * Key for the effect order written with Util.intArrayToString and parsed back in onCreate.
     */
    private static final String PREF_EFFECT_LIST_20 = "EffectList2";
    /**
     * Key for the palette style id; the -1 default in onCreate means nothing was saved and the
     * renderer's layout is left alone.
     */
    private static final String PREF_MULTI_VIEW_STYLE = "MultiViewMode";
    /**
     * A file path, not a directory: loadImageFromTempFile decodes it, and onActivityResult uses it
     * as the image path when the local picker's boolean extra is true.
     */
    static final String tempCapturePath 
            = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            + "/NemusCamera/temp";
    
    /**
     * System UI sounds loaded by absolute path in onCreate; their SoundPool ids fill soundIds[0]
     * and soundIds[1].
     */
    private static final String[] soundPaths = new String[] {
            "/system/media/audio/ui/camera_click.ogg",
            "/system/media/audio/ui/VideoRecord.ogg" };

    /**
     * Raw voice clips loaded after the system sounds, so voice i is stored at
     * soundIds[soundPaths.length + i], for example the third clip at soundIds[4].
     */
    private static final int voiceResIds[] =  new int[] {
            R.raw.voice_camera_ready,
            R.raw.voice_touch_screen_capture,
            R.raw.voice_place_object_capture
    };
    
    /**
     * Every loaded still image is scaled to this size, and the imageBytes sizes come from it: 640
     * * 480 * 4 = 1,228,800 bytes for RGBA, or 640 * 480 * 1.5 = 460,800 bytes for YUV.
     */
    static int previewWidth = 640;
    static int previewHeight = 480;

    /**
     * Compared by identity: isOverlayShown looks for a view whose tag is this exact object.
     */
    private static final Object overlayTag = new Object();

    private SharedPreferences preferences;
    SoundPool soundPool;
    /**
     * Holds the system sounds first and then the voice clips, in the order of the two static
     * arrays above.
     */
    int[] soundIds;
    
    GLSurfaceView glView;

    private ImageView thumbnailView;
    Camera.Parameters cameraParameters;

    /**
     * The camera key is debounced: each key-up cancels the pending shutterKeyRunnable and posts it
     * again 300 ms later, so a burst of presses runs it once.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_CAMERA) {
            Log.d(TAG, "onKeyUp(KeyEvent.KEYCODE_CAMERA)");
            mainHandler.removeCallbacks(shutterKeyRunnable);
            mainHandler.postDelayed(shutterKeyRunnable, 300);
            // Returning true consumes the camera key, so the default handling in super.onKeyUp
            // never runs for it.
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Clicks the shutter only when the renderer and button exist, the renderer reports state 2 and
     * the button is enabled. Using performClick sends the hardware key through the same
     * ShutterClickListener path as a touch.
     */
    final void performShutterClick() {
        if (renderer != null) {
            if (shutterButton != null) {
                if (renderer.getState() == 2) {
                    if (shutterButton.isEnabled()) {
                        shutterButton.performClick();
                    }
                }
            }
        }
    }

    final void clearImageBytes() {
        imageBytes = null;
    }

    /**
     * Parses the URI, resolves it to a file path with Util.getFilePathFromUri, then decodes,
     * scales and converts the image into imageBytes. Parse or path failures are reported through
     * showErrorIdle and leave imageBytes unchanged.
     */
    void loadImageFromUri(String uriStr) {
        Uri uri = null;
        try {
            uri = Uri.parse(uriStr);
        } catch (Exception e) {
            Log.e(TAG, "createImageTexture(). uri parsing error", e);
            showErrorIdle(ERROR_LOAD_IMAGE_FAILED);
            return;
        }
        final String originalPath = Util.getFilePathFromUri(
                this, uri);
        if (originalPath == null) {
            Log.e(TAG, "createImageTexture(). getPathFromURI() returns null.");
            showErrorIdle(ERROR_LOAD_IMAGE_FAILED);
        } else {
            final File originalFile = new File(originalPath);
            final Uri targetUri = uri;
            // MSG_IMAGE_LOADED is queued as an idle handler, so it is delivered only once this
            // thread's queue is idle, after this method has returned and the bytes below are
            // filled.
            postIdleMessage(MSG_IMAGE_LOADED, targetUri);

            if (imageBytes != null) {
                imageBytes = null;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(originalFile
                    .getPath());
            // If decoding fails, imageBytes stays null from the step above, and the preview and
            // renderer are not paused.
            if (bitmap != null) {
                stopPreviewCapture();
                renderer.setPaused(true);

                // The image is stretched to the preview size with no aspect-ratio handling and no
                // filtering, so a 1000x1000 picture becomes 640x480.
                bitmap = Bitmap.createScaledBitmap(bitmap, previewWidth,
                        previewHeight, false);
                // The buffer layout follows the renderer's texture mode: RGBA bytes copied
                // straight from the bitmap for the external texture, or 1.5 bytes per pixel filled
                // by YUVHelper.convertRgbToYuv otherwise.
                if (renderer.isExternalTexture()) {
                    imageBytes = new byte[previewWidth * previewHeight * 4];
                    bitmap.copyPixelsToBuffer(ByteBuffer.wrap(imageBytes));
                } else {
                    imageBytes = new byte[(int) (previewWidth * previewHeight * 1.5f)];
                    YUVHelper.convertRgbToYuv(bitmap, imageBytes);
                }
            }
        }
    }
    /**
     * Same decode, scale and convert steps as loadImageFromUri, but from tempCapturePath and with
     * no idle message or error report; an unreadable file just leaves imageBytes null.
     */
    final void loadImageFromTempFile() {

        final File originalFile = new File(tempCapturePath);

        if (imageBytes != null) {
            imageBytes = null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(originalFile.getPath());
        if (bitmap != null) {
            stopPreviewCapture();
            renderer.setPaused(true);

            bitmap = Bitmap.createScaledBitmap(bitmap, previewWidth,
                    previewHeight, false);
            if (renderer.isExternalTexture()) {
                imageBytes = new byte[previewWidth * previewHeight * 4];
                bitmap.copyPixelsToBuffer(ByteBuffer.wrap(imageBytes));
            } else {
                imageBytes = new byte[(int) (previewWidth * previewHeight * 1.5f)];
                YUVHelper.convertRgbToYuv(bitmap, imageBytes);
            }
        }
    }

    /**
     * SendMessageOnIdle is added to the current thread's queue, so the error code is handed over
     * only after the pending messages have been handled.
     */
    final void showErrorIdle(int errorCode) {
        Looper.myQueue().addIdleHandler(
                new SendMessageOnIdle(this, errorCode));
    }

    /**
     * Same idle-time delivery as showErrorIdle, but carries a what code together with an object.
     */
    private void postIdleMessage(int what, Object obj) {
        Looper.myQueue().addIdleHandler(
                new SendObjectMessageOnIdle(this, what, obj));
    }

    private View.OnClickListener cameraMenuClick = new CameraMenuClickListener(this);

    private View.OnClickListener paletteMenuClick = new PaletteMenuClickListener(this);

    private View.OnClickListener cameraOptionClick = new CameraOptionClickListener(this);

    private View.OnClickListener paletteOptionClick = new PaletteOptionClickListener(
            this);

    /**
     * Unchecks every EffectItemView in the camera menu, acts on the chosen option and hides the
     * menu. A camera restart is started only when the chosen camera differs from cameraIndex.
     */
    final void onCameraOptionSelected(int viewId) {

        cameraMenuVisible = false;

        int childCount = cameraMenu.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View child = cameraMenu.getChildAt(i);
            if (child instanceof EffectItemView) {
                ((EffectItemView) child).setChecked(false);
            }
        }

        int cameraCount = CameraHolder.getInstance().getCameraCount();

        switch (viewId) {
        case R.id.camera_option_back:
            if (cameraIndex != 0) {
                restartCameraDelayed(0);
            }
            break;
        case R.id.camera_option_front:
            if (cameraCount < 2) {
                // With fewer than two cameras the front option returns here, before
                // hideCameraMenu, so the menu stays on screen.
                return;
            }
            else if (cameraIndex != 1) {
                restartCameraDelayed(1);
            }
            break;
        case R.id.camera_option_image:
            // While showImageHelp is 1 the help dialog is sent instead of opening the image source
            // directly.
            if (showImageHelp == 1) {
                mainHandler.sendEmptyMessage(DIALOG_IMAGE_HELP);
            }
            else {
                mainHandler.sendEmptyMessage(LOAD_IMAGE_SOURCE);
            }
            break;
        }

        hideCameraMenu(0);
    }

    /**
     * Only a zero delay does anything; any other value returns false. The result is true only when
     * a visible menu was hidden, which lets onBackPressed tell whether the key was used, and the
     * targeter button goes back to its normal icon.
     */
    final boolean hideCameraMenu(int delay) {

        if (delay == 0 && cameraMenu != null && cameraMenu.isShown()) {

            cameraMenuVisible = false;
            cameraMenu.setVisibility(View.GONE);
            View cameraOptionButton = findViewById(R.id.panel_targeter_1);
            if (cameraOptionButton instanceof EffectItemView) {
                ((EffectItemView) cameraOptionButton).setUseAltIcon(false);
                cameraOptionButton.invalidate();
            }
            return true;
        }
        return false;
    }

    /**
     * Unchecks the palette menu items, puts the icon for the chosen style on panel_targeter_2,
     * hides the menu, and only then passes the view id to palettePanel.onStyleSelected. It clears
     * the same cameraMenuVisible flag as the camera menu.
     */
    final void onPaletteOptionSelected(int viewId) {

        cameraMenuVisible = false;

        int childCount = paletteMenu.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View child = paletteMenu.getChildAt(i);
            if (child instanceof EffectItemView) {
                ((EffectItemView) child).setChecked(false);
            }
        }
        // Any id other than the first or second option, including palette_option_both, keeps this
        // icon.
        int thumbId = R.drawable.panel_icon_mv_both; // default = both

        switch (viewId) {
        case R.id.palette_option_first:
            thumbId = R.drawable.panel_icon_mv_first;
            break;
        case R.id.palette_option_second:
            thumbId = R.drawable.panel_icon_mv_second;
            break;
        }

        EffectItemView imageExtractButton = (EffectItemView) palettePanel
                .findViewById(R.id.panel_targeter_2);
        if (imageExtractButton != null) {
            imageExtractButton.setThumbDrawable(getBaseContext()
                    .getResources().getDrawable(thumbId));
        }

        hidePaletteMenu(0);

        palettePanel.onStyleSelected(viewId);
    }

    /**
     * Mirrors hideCameraMenu for the palette menu and its panel_targeter_2 button: it acts only
     * for a zero delay on a shown menu.
     */
    final boolean hidePaletteMenu(int delay) {
        if (delay == 0 && paletteMenu != null && paletteMenu.isShown()) {
            cameraMenuVisible = false;
            paletteMenu.setVisibility(View.GONE);
            View cameraOptionButton = findViewById(R.id.panel_targeter_2);
            if (cameraOptionButton instanceof EffectItemView) {
                ((EffectItemView) cameraOptionButton).setUseAltIcon(false);
                cameraOptionButton.invalidate();
            }
            return true;
        }
        return false;
    }

    private MenuTouchHandler capturePanelListener = new PanelTouchHandler(this);

    private MenuTouchHandler palettePanelListener = new OverlayTouchHandler(this);

    private Runnable shutterKeyRunnable = new ShutterKeyRunnable(this);

    /**
     * ClosePreviewTask runs on the GL thread and SwitchCameraTask on the main thread; the 700 ms
     * delay is the only ordering between the two.
     */
    private void restartCameraDelayed(int targetCameraIndex) {

        glView.queueEvent(new ClosePreviewTask(this));

        mainHandler.postDelayed(new SwitchCameraTask(this, targetCameraIndex), 700);
    }

    @Override // Activity
    protected void onActivityResult(int requestCode, final int resultCode,
            final Intent data) {

        // For request 4096, a successful pick with a URI switches to image mode with cameraIndex
        // set to CAMERA_NONE and hands the URI to mainHandler. A cancel restores
        // previousCameraIndex and returns to camera mode only if that index was a real camera.
        if (requestCode == REQUEST_CODE_IMAGE_SELECTION_PICASA) {

            if (resultCode == Activity.RESULT_OK) {

                final Uri originalUri = data.getData();
                if (originalUri != null) {
                    sourceMode = SOURCE_IMAGE;
                    cameraIndex = CAMERA_NONE;
                    Message msg = Message.obtain();
                    msg.what = MSG_IMAGE_LOAD_PICASA;
                    msg.obj = originalUri;
                    mainHandler.sendMessage(msg);
                }
            } else {
                pickingImage = false;
                if (previousCameraIndex != CAMERA_NONE) {
                    sourceMode = SOURCE_CAMERA;
                }
                cameraIndex = previousCameraIndex;
            }
        } else if (requestCode == REQUEST_CODE_IMAGE_SELECTION_LOCAL) {

            // For the local picker, pickingImage is cleared on success and on cancel, so onResume
            // resumes the GL view again.
            pickingImage = false;

            if (resultCode == Activity.RESULT_OK) {
                Message msg = Message.obtain();
                String filepath = tempCapturePath;
                // When the boolean extra is false, the path comes from the intent action, or from
                // the data URI's string if there is no action; either way the string is passed on
                // as MSG_IMAGE_LOAD's obj.
                if (data.getBooleanExtra("isPicasa", false) == false) {
                    String action = data.getAction();
                    if (action == null) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            action = uri.toString();
                        }
                    }
                    filepath = action;
                } 
                msg.what = MSG_IMAGE_LOAD;
                msg.obj = filepath;
                mainHandler.sendMessage(msg);
            } else {
                if (previousCameraIndex != CAMERA_NONE) {
                    sourceMode = SOURCE_CAMERA;
                }
                cameraIndex = previousCameraIndex;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * True from onPause until the next onResume; switchCamera checks it and does nothing while
     * paused.
     */
    boolean isPaused() {
        return paused;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        // When the native library is missing, onCreate stops here, before any view or the renderer
        // is set up. onResume, onPause and onDestroy test libraryMissing for the same reason.
        checkLicense();
        if (libraryMissing)
            return;
        // The detector constructor can throw UnsupportedOperationException; shakeDetector then
        // stays null, and onResume and onPause check for that.
        try {
            shakeDetector = new ShakeDetector(this);
            shakeDetector.setListener(new GlRenderRequester(this));
        } catch (UnsupportedOperationException e) {
            Log.w(TAG, "ShakeDetector init failed", e);
        }

        setContentView(R.layout.capture_main);

        Resources res = this.getResources();

        glView = (GLSurfaceView) findViewById(R.id.gl_surface_view);
        // Asks for an OpenGL ES 2.0 context and an EGL config without a depth buffer.
        glView.setEGLContextClientVersion(2);
        glView.setEGLConfigChooser(false);
        // The layout's SurfaceView is detached from its parent and the field cleared, so only the
        // GL view shows the preview.
        previewSurface = ((SurfaceView) findViewById(R.id.surfaceView));
        ((ViewGroup) previewSurface.getParent())
                .removeView(previewSurface);
        previewSurface = null;

        preferences = getSharedPreferences(PREF, 0);
        cameraIndex = preferences.getInt(PREFCAM, 0);
        // A saved CAMERA_NONE means the app last used an image source; startup falls back to
        // camera 0.
        if (cameraIndex == CAMERA_NONE) {
            cameraIndex = 0;
        }
        
        // A saved list is parsed into an array of getMaxEffectCount() entries, in the format
        // savePreferences writes with intArrayToString.
        String effectDataString = preferences.getString(PREF_EFFECT_LIST_20, null);
        if (effectDataString != null) {
            effectList = new int[CameraRenderer.getMaxEffectCount()];
            Util.parseIntArray(effectDataString, effectList);
        }
        else {
            effectList = CameraRenderer.defaultEffectOrder();
        }        
        // Stored as 1 or 0; the default of true shows the image-source help until
        // setShowImageHelp(false) is saved.
        showImageHelp = preferences.getBoolean(PREF_SHOW_IMAGESOURCE, true) ? 1 : 0;

        CameraHolder.getInstance().setListener(this.cameraListener);
        
        // stream type 7 is the system-enforced stream (hidden in AudioManager)
        soundPool = new SoundPool(1, 7, 0);
        // One slot for every system sound and voice clip; SoundPool.load returns ids that play
        // later by index.
        soundIds = new int[soundPaths.length + voiceResIds.length];
        for (int i = 0; i < soundPaths.length; ++i) {
            soundIds[i] = soundPool.load(soundPaths[i], 1);            
            Log.d(TAG, "SoundPool load sound id at " + i + " is " + soundIds[i]);
        }
        for (int i = 0; i < voiceResIds.length; ++i) {
            soundIds[soundPaths.length + i] = soundPool.load(this, voiceResIds[i], 1);
            Log.d(TAG, "SoundPool load voice id at " + i + " is " + soundIds[soundPaths.length + i]);
        }

        renderer = new CameraRenderer(this, this.effectList, false);
        glView.setRenderer(renderer);
        glView.setOnTouchListener(new MainTouchListener(this));

        thumbnailView = (ImageView) findViewById(R.id.last_image_view);
        thumbnailView.setOnClickListener(new MainClickListener(this));

        // The tiled panel background is built at the display height and the pen thumbnail width,
        // and the same drawable serves the capture grid and the palette panel.
        int height = getWindowManager().getDefaultDisplay().getHeight();
        int penThumbWidth = res
                .getDimensionPixelSize(R.dimen.pipeline_default_pen_thumb_width);

        Drawable tiledDrawable = Util.createTiledDrawable(res,
                R.drawable.panel_tile, penThumbWidth, height);

        capturePanel = (CaptureLayer) findViewById(R.id.capture_panel_container);
        capturePanel.findViewById(R.id.capture_button).setOnClickListener(
                cameraMenuClick);
        capturePanel.setHitListener(capturePanelListener);
        capturePanel.findViewById(R.id.drag_grid_container).setBackgroundDrawable(
                tiledDrawable);

        shutterButton = (EffectItemView) findViewById(R.id.effect_capture);
        shutterButton.setOnClickListener(new ShutterClickListener(this));

        renderer.setStatusListener(new ViewSwitchListener(this));
        renderer.setCaptureListener(new CaptureCompleteListener(this));
        renderer.setTouchDelegate(new PreviewEventListener(this));
        renderer.setSizeChangeListener(new EmptyFinishedCallback(this));

        palettePanel = (EffectPaletteLayer) findViewById(R.id.palette_panel_container);
        palettePanel.setPanelBackground(tiledDrawable);
        palettePanel.setDragListener(this);
        palettePanel.setStyleListener(new IndexEventRelay(this));
        palettePanel.setVisibilityListener(new ModeChangeRelay(this));
        // The palette panel gets both touch handlers, the capture panel's one and the overlay one,
        // as guards.
        palettePanel.setPrimaryTouchGuard(capturePanelListener);
        palettePanel.setSecondaryTouchGuard(palettePanelListener);

        palettePanel.findViewById(R.id.panel_targeter_1).setOnClickListener(
                cameraMenuClick);

        palettePanel.findViewById(R.id.panel_targeter_2).setOnClickListener(
                paletteMenuClick);

        cameraMenu = (LinearLayout) findViewById(R.id.camera_options);
        // Records how the menu is laid out; a LinearLayout orientation is one of these two values.
        switch (cameraMenu.getOrientation()) {
        case LinearLayout.HORIZONTAL:
            cameraRowHorizontal = true;
            break;
        case LinearLayout.VERTICAL:
            cameraRowHorizontal = false;
            break;
        }
        cameraMenu.findViewById(R.id.camera_option_front).setOnClickListener(
                cameraOptionClick);
        cameraMenu.findViewById(R.id.camera_option_back).setOnClickListener(
                cameraOptionClick);
        cameraMenu.findViewById(R.id.camera_option_image).setOnClickListener(
                cameraOptionClick);

        paletteMenu = (LinearLayout) findViewById(R.id.palette_options);

        // The palette menu is optional in the layout, so its orientation and listeners are set up
        // only when it exists.
        if (paletteMenu != null) {
            switch (paletteMenu.getOrientation()) {
            case LinearLayout.HORIZONTAL:
                paletteRowHorizontal = true;
                break;
            case LinearLayout.VERTICAL:
                paletteRowHorizontal = false;
                break;
            }
            paletteMenu.findViewById(R.id.palette_option_first)
                    .setOnClickListener(paletteOptionClick);
            paletteMenu.findViewById(R.id.palette_option_second)
                    .setOnClickListener(paletteOptionClick);
            paletteMenu.findViewById(R.id.palette_option_both)
                    .setOnClickListener(paletteOptionClick);
        }

        debugLayer = (DebugLayer) findViewById(R.id.debug_view);
        debugLayer.onResize(previewWidth, previewHeight);
        debugLayer.setVisibility(View.GONE);

        // The StageStats singleton is initialized with 64 before anything below uses
        // captureConfig.
        captureConfig = StageStats.getInstance();
        captureConfig
                .initialize(64);

        orientationListener = new OrientationListener(this,
                MainActivity.this);

        // Restores the saved multi-view style into both the renderer and the palette, and picks
        // the matching targeter icon: 1 gives the first icon, 2 the second, any other value the
        // icon for both.
        int multiViewStyle = preferences.getInt(PREF_MULTI_VIEW_STYLE, -1);
        if (multiViewStyle >= 0) {
            renderer.setLayoutIndex(multiViewStyle, false);
            palettePanel.setStyleId(multiViewStyle);
            int thumbId;
            switch (multiViewStyle) {
            case 1:
                thumbId = R.drawable.panel_icon_mv_first;
                break;
            case 2:
                thumbId = R.drawable.panel_icon_mv_second;
                break;
            default:
                thumbId = R.drawable.panel_icon_mv_both;
                break;
            }
            EffectItemView imageExtractButton = (EffectItemView) palettePanel
                    .findViewById(R.id.panel_targeter_2);
            if (imageExtractButton != null) {
                imageExtractButton.setThumbDrawable(getBaseContext()
                        .getResources().getDrawable(thumbId));
            }
        }

        // Reports mode 0 once at startup; onModeChanged has an empty body in this class.
        onModeChanged(0);
    }

    /**
     * Sets libraryMissing from the application, and when it is set, shows a dialog that cannot be
     * cancelled and whose OK button goes to FinishOnClickListener.
     */
    private void checkLicense() {
        this.libraryMissing = !((MainApplication) getApplication())
                .isLibraryLoaded();
        if (libraryMissing) {
            new AlertDialog.Builder(MainActivity.this).setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(StringMapper.getString(this, R.string.ma_drm_title))
                    .setMessage(StringMapper.getString(this, R.string.ma_drm_msg))
                    .setPositiveButton(android.R.string.ok, new FinishOnClickListener(this)).show();
        }
    }

    private void resetUiState() {
    }

    private void releaseUiState() {
    }

    /**
     * Only PREVIEW_FAILED and MEDIA_SERVER_DIED count as errors; any other state, including
     * non-previewing ones, returns false.
     */
    private static boolean isCameraError(CameraState state) {
        if (state == CameraState.PREVIEW_FAILED || state == CameraState.MEDIA_SERVER_DIED) {
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume()");
        super.onResume();
        if (libraryMissing)
            return;
        paused = false;
        if (shakeDetector != null) {
            try {
                shakeDetector.resume();
            } catch (UnsupportedOperationException e) {
                Log.w(TAG, "Accelerometer register failed", e);
            }
        }
        // Effect parameters are loaded before the camera-state check, so they reach the renderer
        // even when the method returns early below.
        String effectParamsStr = preferences.getString(PREF_EFFECT_DATA_20, null);
        renderer.loadEffectParams(effectParamsStr);
        CameraState state = CameraHolder.getInstance().getState();
        // On a camera error, onResume stops here: no palette rebuild, no GL resume, no init
        // messages, no keep-awake and no orientation listener.
        if (isCameraError(state)) {
            return;
        }
        if (palettePanel != null) {
            // The palette list is rebuilt on every resume from CameraRenderer.effectInfos, taking
            // each entry's id, label, icon and the renderer's texture-format flags.
            ArrayList<PaletteItem> paletteItems = new ArrayList<PaletteItem>();
            for (int i = 0; i < CameraRenderer.effectInfos.size(); ++i) {
                Pair<Integer,EffectInfo> entry = CameraRenderer.effectInfos.get(i);
                PaletteItem paletteItem = new PaletteItem();
                paletteItem.id = entry.first;
                paletteItem.name = getResources().getString(entry.second.labelResId);
                paletteItem.icon = getResources().getDrawable(entry.second.iconResId);
                paletteItem.flags = renderer.getEffectTextureFormat(entry.first);
                paletteItems.add(paletteItem);
            }
            palettePanel.setItems(paletteItems);
        }
        // In camera mode a non-previewing state is reported as ERROR_CAMERA at idle time; in image
        // mode MSG_IMAGE_INIT is sent instead.
        if (sourceMode == SOURCE_CAMERA) {
            if (state != CameraState.PREVIEWING) {
                showErrorIdle(ERROR_CAMERA);
            }
        } else if (sourceMode == SOURCE_IMAGE) {
            mainHandler.sendEmptyMessage(MSG_IMAGE_INIT);
        }

        // check if we're expecting image back from picker.
        if (pickingImage == false) {
            glView.onResume();
        }
        // The first resume goes through MSG_CAMERA_INIT; once cameraStarted is set, later resumes
        // only register the media receiver again and call onStartHook.
        if (!cameraStarted) {
            mainHandler.sendEmptyMessage(MSG_CAMERA_INIT);
        } else {
            resumeMediaWatch();
        }
        keepScreenOn();

        resetUiState();
        orientationListener.enable();

        renderer.setCameraId(cameraIndex);
        // The renderer gets the camera id at once, and ReinitTask runs 500 ms later on the main
        // thread.
        mainHandler.postDelayed(new ReinitTask(this), 500);
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause()");
        if (libraryMissing) {
            super.onPause();
            return;
        }
        // Pauses GL first, then marks the texture stale, stops the preview and releases the
        // camera, then restores screen sleep and resets the palette.
        glView.onPause();
        if (shakeDetector != null) {
            shakeDetector.pause();
        }
        paused = true;
        renderer.markTextureStale();
        stopPreviewCapture();
        releaseCamera();
        allowScreenSleep();
        palettePanel.reset();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the flag guards the call.
        if (mediaReceiverRegistered) {
            unregisterReceiver(mediaReceiver);
            mediaReceiverRegistered = false;
        }

        // Drops init and error messages queued by onResume, so they cannot run after the activity
        // has paused.
        mainHandler.removeMessages(ERROR_CAMERA);
        mainHandler.removeMessages(MSG_CAMERA_INIT);
        mainHandler.removeMessages(MSG_IMAGE_INIT);

        releaseUiState();
        // savePreferences reads the effect ids and parameters from the renderer and the style id
        // from palettePanel, and runs before renderer.releaseTexture.
        savePreferences();
        renderer.releaseTexture();
        orientationListener.disable();
        super.onPause();
    }

    @Override // Activity
    protected void onDestroy() {
        super.onDestroy();
        // The gallery manager is released even when the library is missing; only the renderer step
        // depends on it.
        GalleryManager.getInstance().release();
        if (libraryMissing)
            return;
        renderer.releaseSurfaceTexture();
    }

    /**
     * Set by startCameraOnce; onResume uses it to choose between MSG_CAMERA_INIT and
     * resumeMediaWatch.
     */
    private boolean cameraStarted = false;

    /**
     * The flag guard makes the brightness setting and the receiver registration happen only on the
     * first call.
     */
    final void startCameraOnce() {
        if (!cameraStarted) {
            onStartHook();
            applyBrightness();
            registerMediaReceiver();
            cameraStarted = true;
        }
    }

    /**
     * Used by onResume after the first start: it registers the media receiver again, which onPause
     * unregistered.
     */
    private void resumeMediaWatch() {
        registerMediaReceiver();
        onStartHook();
    }

    /**
     * Delegates to CameraHolder.requestOpen; onPause and switchCamera call it after
     * stopPreviewCapture.
     */
    private void releaseCamera() {
        CameraHolder.getInstance().requestOpen();
    }

    final void showCaptureError() {
        Util.showAlertDialog(
                MainActivity.this,
                StringMapper.getString(this, R.string.ma_close),
                StringMapper.getString(this, R.string.ma_unable_to_cature));
    }

    /**
     * Requests the preview for cameraIndex, clears the renderer's frame-available flag, and
     * attaches the renderer's SurfaceTexture when it already has one. With no SurfaceTexture yet,
     * no texture is attached here.
     */
    final void startPreview() {
        CameraHolder.getInstance().requestPreviewWithFlags(cameraIndex);
        renderer.clearFrameAvailable();

        SurfaceTexture st = renderer.getSurfaceTexture();
        if (st != null) {
            CameraHolder.getInstance().setPreviewTexture(st);
            renderer.updateSurfaceTexture();
        }

        onCameraReady();
    }
    
    final void onCameraReady() {

    }

    /**
     * Delegates to CameraHolder.requestParameterUpdate; the image loaders call it before pausing
     * the renderer.
     */
    private void stopPreviewCapture() {
        CameraHolder.getInstance().requestParameterUpdate();
    }

    final void onStartHook() {
    }

    private void registerMediaReceiver() {
        IntentFilter filter = new IntentFilter(
                Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        filter.addAction(Intent.ACTION_MEDIA_CHECKING);
        // Media mount broadcasts carry file: data, and an IntentFilter with no data scheme does
        // not match intents that have data, so without this line none of the four actions would
        // arrive.
        filter.addDataScheme("file");
        registerReceiver(mediaReceiver, filter);
        mediaReceiverRegistered = true;
    }

    /**
     * Only in automatic brightness mode is the window brightness set to 0.7 of full; manual users
     * keep their own level. A missing setting reads as manual.
     */
    private void applyBrightness() {
        Window window = getWindow();
        int mode = Settings.System.getInt(getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            WindowManager.LayoutParams localLayoutParams = window
                    .getAttributes();
            localLayoutParams.screenBrightness = 0.7f;
            window.setAttributes(localLayoutParams);
        }
    }

    /**
     * In renderer states other than 0 and 3, only state 2 reacts: the menus close first, then an
     * open panel (state 1) goes back to 0, otherwise BackToGridTask runs on the GL thread. In
     * states 0 and 3 the panel, the menus and then the exit dialog are tried in that order.
     */
    @Override
    public void onBackPressed() {
        int rendererState = renderer.getState();
        if (rendererState != 3 && rendererState != 0) {
            if (rendererState == 2) {
                if (cameraMenu.isShown()) {
                    hideCameraMenu(0);
                } else if (paletteMenu.isShown()) {
                    hidePaletteMenu(0);
                } else if (palettePanel.getPanelState() == 1) {
                    palettePanel.setPanelState(0);
                } else {
                    glView.queueEvent(new BackToGridTask(this));
                }
            }
        } else if (palettePanel.getPanelState() == 1) {
            palettePanel.setPanelState(0);
        } else if (cameraMenu.isShown()) {
            hideCameraMenu(0);
        } else if (paletteMenu.isShown()) {
            hidePaletteMenu(0);
        } else {
            showExitDialog();
        }
    }

    private void showExitDialog() {
        // Cancels any pending quitRunnable before asking, so a queued quit cannot run while the
        // dialog is open.
        mainHandler.removeCallbacks(quitRunnable);
        new AlertDialog.Builder(MainActivity.this).setCancelable(true)
                .setIcon(R.drawable.warning)
                .setTitle(R.string.ma_title)
                .setMessage(StringMapper.getString(this, R.string.ma_msg))
                .setPositiveButton(android.R.string.ok, new ExitDialogListener(this))
                .setNegativeButton(android.R.string.cancel, new RetryDialogListener(this)).show();
    }

    /**
     * Not cancelable, so the user must answer through ConfirmModeDialogListener or
     * CancelModeDialogListener.
     */
    final void showQuitDialog() {
        new AlertDialog.Builder(MainActivity.this).setCancelable(false)
                .setIcon(R.drawable.warning)
                .setTitle(R.string.ma_title)
                .setMessage(R.string.ma_msg_exit_capture)
                .setPositiveButton(android.R.string.ok, new ConfirmModeDialogListener(this))
                .setNegativeButton(android.R.string.cancel, new CancelModeDialogListener(this)).show();
    }

    final void switchCamera(int targetCameraIndex) {
        if (paused) {
            return;
        }
        // returning from an image source to a camera needs the external texture rebuilt
        boolean restoreTexture = renderer.isExternalTexture()
                && cameraIndex == CAMERA_NONE && targetCameraIndex != CAMERA_NONE;
        cameraIndex = targetCameraIndex;
        // A target of CAMERA_NONE (-1) means image mode, and any other index means camera mode;
        // the new index is saved before the camera restarts.
        sourceMode = cameraIndex != CAMERA_NONE ? SOURCE_CAMERA : SOURCE_IMAGE;
        savePreferences();
        stopPreviewCapture();
        releaseCamera();
        // Drops a queued camera error so it cannot show after the switch; then the preview
        // restarts, the renderer is unpaused and extendPendingFrames is called.
        mainHandler.removeMessages(ERROR_CAMERA);
        startPreview();
        renderer.setPaused(false);
        renderer.extendPendingFrames();
        // Example: going from an image (cameraIndex -1) to camera 0 with an external texture sets
        // restoreTexture, so effects and preview size are reset here.
        if (restoreTexture) {
            renderer.resetEffects();
            renderer.resetPreviewSize();
        }
        if (renderer.isExternalTexture()) {
            renderer.setCameraId(cameraIndex);
        }
    }

    /**
     * Refreshes effectList from the renderer before writing, so the next onCreate parses the
     * current order. It also deletes the "EffectData" key, and commit writes at once rather than
     * in the background.
     */
    final void savePreferences() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREFCAM, cameraIndex);
        effectList = renderer.getEffectIds();
        editor.putString(PREF_EFFECT_LIST_20, Util.intArrayToString(effectList));
        editor.putString(PREF_EFFECT_DATA_20, renderer.serializeEffectParams());
        editor.putInt(PREF_MULTI_VIEW_STYLE, palettePanel.getStyleId());
        editor.remove("EffectData");
        editor.commit();
    }

    /**
     * Only the stored preference changes; the showImageHelp field keeps its value until the next
     * onCreate reads it.
     */
    void setShowImageHelp(boolean show) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREF_SHOW_IMAGESOURCE, show);
        editor.commit();
    }

    final void onIdleHook() {
    }

    /**
     * Every touch or key restarts the two-minute keep-awake timer through keepScreenOn.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        keepScreenOn();
    }

    /**
     * Clears the pending timer message and the flag, so the screen can sleep while paused.
     */
    private void allowScreenSleep() {
        mainHandler.removeMessages(MSG_KEEP_AWAKE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Keeps the screen on and queues MSG_KEEP_AWAKE 120,000 ms (two minutes) later; the earlier
     * message is removed first so only one is pending.
     */
    private void keepScreenOn() {
        mainHandler.removeMessages(MSG_KEEP_AWAKE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mainHandler.sendEmptyMessageDelayed(MSG_KEEP_AWAKE, 120000);
    }

    /**
     * What codes for messages to mainHandler; onCameraOptionSelected also sends DIALOG_IMAGE_HELP
     * and LOAD_IMAGE_SOURCE this way.
     */
    private static final int MSG_CAMERA_INIT = 2;
    private static final int ERROR_CAMERA = 3;
    private static final int MSG_KEEP_AWAKE = 4;
    private static final int MSG_IMAGE_LOAD = 6;
    private static final int MSG_IMAGE_INIT = 7;
    private static final int MSG_IMAGE_LOAD_PICASA = 8;
    private static final int LOAD_IMAGE_SOURCE = 12;
    private static final int ERROR_LOAD_IMAGE_FAILED = 13;
    private static final int MSG_IMAGE_LOADED = 14;
    private static final int DIALOG_IMAGE_HELP = 21;

    /**
     * A dialog id for onCreateDialog, not a handler message, so it can share the value 2 with
     * MSG_CAMERA_INIT.
     */
    private static final int DIALOG_CAPTURE_WAIT = 2;

    /**
     * Marks "no camera": image mode, or a previous state with no camera to return to.
     */
    private static final int CAMERA_NONE = -1;

    static final int SOURCE_CAMERA = 0;
    static final int SOURCE_IMAGE  = 1;

    /**
     * startActivityForResult codes that onActivityResult tells apart.
     */
    private static final int REQUEST_CODE_IMAGE_SELECTION_PICASA = 4096;
    private static final int REQUEST_CODE_IMAGE_SELECTION_LOCAL = 4097;

    /**
     * While true, onResume leaves the GL view paused; onActivityResult clears it for the local
     * picker and for a cancelled request 4096.
     */
    boolean pickingImage = false;

    CaptureLayer capturePanel;
    EffectPaletteLayer palettePanel;
    DebugLayer debugLayer;
    LinearLayout paletteMenu;
    boolean paletteRowHorizontal;
    LinearLayout cameraMenu;
    boolean cameraRowHorizontal;
    /**
     * Shared by both menus; either option handler and either hide method sets it to false.
     */
    boolean cameraMenuVisible;
    int pageIndex = 0;
    StageStats captureConfig;

    private boolean mediaReceiverRegistered;
    private boolean paused;
    Rect previewRect = new Rect();
    CameraRenderer renderer;
    EffectItemView shutterButton;
    /**
     * SOURCE_CAMERA or SOURCE_IMAGE; onResume uses it to choose between the camera check and
     * MSG_IMAGE_INIT.
     */
    int sourceMode = SOURCE_CAMERA;
    int cameraIndex;
    final Handler mainHandler = new MainHandler(this);

    String lastImagePath = null;

    int[] effectList = null;

    /**
     * Camera index restored when a picker returns without a result.
     */
    int previousCameraIndex;
    /**
     * The current still image, RGBA or YUV depending on the renderer's texture mode, or null when
     * none is loaded.
     */
    byte[] imageBytes = null;

    private Toast toast = null;

    /**
     * Recomputed from the storage state at the start of loadLastThumbnail and saveBitmapToGallery.
     */
    private boolean sdCardMounted;

    private boolean sdCardWritable;

    private SurfaceView previewSurface;

    private boolean libraryMissing = false;

    private ShakeDetector shakeDetector;

    private OrientationEventListener orientationListener;

    private PreviewListener cameraListener = new ActivityCallbacks(this);

    private Runnable quitRunnable = new QuitRunnable(this);

    private final BroadcastReceiver mediaReceiver = new MediaReceiver(this);

    int lastCameraIndex;
    
    int showImageHelp;

    /**
     * onPrepareOptionsMenu calls this to hide the options menu while a view tagged with overlayTag
     * is in main_container.
     */
    public boolean isOverlayShown() {
        View overlay = findViewById(R.id.main_container);
        return overlay.findViewWithTag(overlayTag) != null;
    }

    /**
     * Returning false means the search key opens no search UI.
     */
    @Override
    public boolean onSearchRequested() {
        return false;
    }

    /**
     * Sorts the filtered names in descending order and returns the first one that sorts below
     * Util.getTimestamp(), which relies on names sorting in time order. Example: a name equal to
     * the current timestamp plus ".png" sorts above the bare timestamp, so a file saved at the
     * current timestamp is skipped.
     */
    private String findLastSavedFile(File dir) {
        String[] filelist = dir
                .list(new PngFilenameFilter(this));
        if (filelist == null || filelist.length == 0) {
            return null;
        }
        ArrayList<String> names = new ArrayList<String>();
        for (String name : filelist) {
            names.add(name);
        }
        Collections.sort(names, Collections.reverseOrder());
        String thisMinute = Util.getTimestamp();
        for (String name : names) {
            if (name.compareTo(thisMinute) < 0) {
                return name;
            }
        }
        return null;
    }

    final void loadLastThumbnail() {
        sdCardWritable = false;
        sdCardMounted = false;
        String status = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            sdCardMounted = true;
            sdCardWritable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(status)) {
            // we can't write thumbnails here.
            sdCardWritable = true;
            sdCardMounted = false;
        } else {
            sdCardMounted = false;
            sdCardWritable = false;
        }
        if (!sdCardWritable) {
            Log.d(TAG,
                    "External storage is not available. Last thumbnail loading canceled");
            return;
        }
        File parent = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File baseDir = new File(parent, "NemusCamera");
        // Loading stops when the directory is missing, so the thumbnail view is left unchanged in
        // that case.
        if (!baseDir.exists()) {
            Log.d(TAG, "NemusCamera directory is not yet created. Last thumbnail loading canceled");
            return;
        }
        String lastName = findLastSavedFile(baseDir);
        // With no usable file, the gallery icon replaces the thumbnail and lastImagePath is
        // cleared, so viewLastImage does nothing.
        if (lastName == null) {
            lastImagePath = null; // clear the last thumbnail
            thumbnailView.setImageDrawable(getResources().getDrawable(
                    android.R.drawable.ic_menu_gallery));
            Log.d(TAG, "No valid file");
            return;
        }
        File file = new File(baseDir, lastName);
        String filepath = file.getAbsolutePath();
        Log.d(TAG, "Last saved file : " + filepath);
        // let's show saved image
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(filepath);
            if (bitmap == null) {
                Log.w(TAG, "BitmapFactory.decodeFile() failed. file:"
                        + filepath);
            } else {
                showThumbnail(bitmap, false);
                // showThumbnail has already drawn the decoded bitmap into its own icon bitmap, so
                // the full-size decode can be recycled here.
                bitmap.recycle();
                lastImagePath = filepath;
            }
        } catch (OutOfMemoryError e) {
            Log.w(TAG, "Bitmap decoding failed. file:" + filepath, e);
        }

    }

    /**
     * Builds the icon from the background drawable, the photo scaled to the icon width and centred
     * vertically, and the overlay drawable. Example: an 800x600 photo with a 96x96 icon gives
     * effectiveHeight 600 * 96 / 800 = 72 and a top offset of (96 - 72) / 2 = 12.
     */
    void showThumbnail(Bitmap bitmap, boolean withAnimation) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Resources res = this.getResources();
        int iconWidth = res
                .getDimensionPixelSize(R.dimen.file_icon_width);
        int iconHeight = res
                .getDimensionPixelSize(R.dimen.file_icon_height);

        Bitmap deviced = Bitmap.createBitmap(iconWidth, iconHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(deviced);
        Drawable drawable = getBaseContext().getResources().getDrawable(
                R.drawable.file_thumb_background);
        drawable.setBounds(0, 0, iconWidth, iconHeight);
        drawable.draw(canvas);

        int effectiveHeight = (h * iconWidth) / w;
        bitmap = Bitmap.createScaledBitmap(bitmap, iconWidth, effectiveHeight,
                false);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // SRC_IN keeps the photo only where the background drawn before it has alpha, so the
        // background's shape masks the picture.
        paint.setXfermode(new PorterDuffXfermode(
                PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, (iconHeight - effectiveHeight) / 2,
                paint);

        drawable = getBaseContext().getResources().getDrawable(
                R.drawable.file_thumb_overlay);
        drawable.setBounds(0, 0, iconWidth, iconHeight);
        drawable.draw(canvas);
        thumbnailView.setImageBitmap(deviced);
        if (withAnimation) {
            thumbnailView.startAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.thumbnail_appear));
        }

        // Also resets the shutter icon and makes the button enabled and unpressed again.
        shutterButton.setThumbDrawable(getResources().getDrawable(
                R.drawable.panel_icon_camera));
        shutterButton.setPressed(false);
        shutterButton.setEnabled(true);
    }

    /**
     * Returns the absolute path of the written PNG, or null when storage is unavailable or writing
     * throws IOException. A toast duration of 0 is Toast.LENGTH_SHORT.
     */
    String saveBitmapToGallery(Bitmap bitmap) {
        String savedFilename = null;

        sdCardWritable = false;
        sdCardMounted = false;
        String status = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            sdCardMounted = true;
            sdCardWritable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(status)) {
            // we can't write thumbnails here.
            sdCardWritable = true;
            sdCardMounted = false;
        } else {
            sdCardMounted = false;
            sdCardWritable = false;
        }
        if (!sdCardWritable) {
            Toast.makeText(
                    this,
                    StringMapper.getString(this,
                            R.string.ma_msg_sdcard_not_available), 0)
                    .show();
            return savedFilename;
        }
        if (!sdCardMounted) {
            Toast.makeText(
                    this,
                    StringMapper.getString(this,
                            R.string.ma_msg_sdcard_not_writedable), 0)
                    .show();
            return savedFilename;
        }

        File parent = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File baseDir = new File(parent, "NemusCamera");
        if (!baseDir.exists()) {
            baseDir.mkdirs();
        }

        // The file name is the current timestamp plus ".png", which is the order findLastSavedFile
        // sorts on.
        String filename = Util.getTimestamp() + ".png";
        File file = new File(baseDir, filename);
        try {
            file.createNewFile();
            OutputStream out = new FileOutputStream(file);
            try {
                // PNG is lossless, so the quality value of 100 is ignored by Bitmap.compress.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            } finally {
                out.close();
            }

            String[] paths = { file.toString() };
            // Asks the media scanner to index the new file, so gallery apps can list it.
            MediaScannerConnection.scanFile(this, paths, null,
                    new MediaScanLogger(this));
        } catch (IOException e) {
            Log.w(TAG, "image saving failed", e);
            return savedFilename;
        }
        Log.d(TAG, "file saved : " + file.getAbsolutePath());
        savedFilename = file.getAbsolutePath();

        return savedFilename;
    }

    /**
     * Starts the app's own VIEW action on the last saved file; if no activity handles it, the
     * exception is logged.
     */
    final void viewLastImage() {
        if (lastImagePath != null) {
            Intent intent = new Intent();
            String action = "com.prinedex.ncam.action.VIEW";
            intent.setAction(action);
            intent.setDataAndType(Uri.fromFile(new File(lastImagePath)),
                    "image/*");
            try {
                startActivity(intent);
            } catch (Exception e) {
                Log.e(TAG, "startActivity for " + action + " has failed.");
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps the drop point to an effect id, updates the palette model on the UI thread, reads the
     * item's top, and only then queues the renderer work on the GL thread.
     */
    @Override
    public void onDrop(int src, float x, float y, boolean swap) {
        int targetId = renderer.getEffectIdAt(x, y);
        palettePanel.moveItem(src, targetId, swap);
        int top = palettePanel.getItemTop(targetId);
        glView.queueEvent(new DropEffectTask(this, swap, top, src, x, y));
    }

    /**
     * This and the following palette callbacks only queue a task on the GL thread, so renderer
     * state changes there.
     */
    @Override
    public void onMove(int from, int to) {
        glView.queueEvent(new MoveEffectTask(this, from, to));
    }

    @Override
    public void onTouchAction(int index, int dx, int dy) {
        glView.queueEvent(new BeginDragTask(this, index, dx, dy));
    }

    @Override
    public void onDragUpdate(int id, int x, int y, int width,
            int height) {
        glView.queueEvent(new BeginPressTask(this, id, x, y, width, height));
    }

    @Override
    public void onSelect(int index) {
        glView.queueEvent(new HighlightIndexTask(this, index));
    }

    @Override
    public void onReset() {
        glView.queueEvent(new ClearSelectionTask(this));
    }

    static int getPreviewWidth() {
        return previewWidth;
    }

    static int getPreviewHeight() {
        return previewHeight;
    }

    /**
     * Cancels any current toast, and shows none for an unknown effect or one with flags 0. The
     * five flag bits switch matching icons: flags 5 (1 | 4) shows toast_camera and toast_glitter
     * and hides the other three.
     */
    final void showEffectToast(int id) {
        EffectInfo info = CameraRenderer.findEffectInfo(id);
        hideToast();
        if (info == null || info.flags == 0)
            return;
        String textToShow = StringMapper.getString(this, info.labelResId);

        toast = new Toast(this);

        View layout = getLayoutInflater().inflate(R.layout.toast,
                null);
        TextView text = (TextView) layout.findViewById(R.id.toast_label);
        // Newlines in the label are removed so the toast shows it on one line.
        text.setText(textToShow.replace("\n", ""));

        int[] types = { 1, 2, 4, 8, 16 };
        int[] ids = { R.id.toast_camera, R.id.toast_cube, R.id.toast_glitter,
                R.id.toast_particle, R.id.toast_track, };

        for (int i = 0; i < types.length; ++i) {
            View v = layout.findViewById(ids[i]);
            if ((info.flags & types[i]) != 0) {
                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.GONE);
            }
        }

        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.LEFT, getResources()
                .getDimensionPixelOffset(R.dimen.toast_margin_left),
                getResources().getDimensionPixelOffset(
                        R.dimen.toast_margin_top));
        toast.show();
    }

    final void hideToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The single item has id 0, which onOptionsItemSelected maps to showDialog(0).
        MenuItem item = menu.add(0, 0, 0, R.string.ma_menu_set_image_source);
        item.setIcon(R.drawable.option_command_pic_source);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false keeps the menu from showing while the overlay is up; otherwise the title
        // is set again through StringMapper each time.
        if (isOverlayShown()) {
            return false;
        }
        menu.getItem(0).setTitle(
                StringMapper.getString(this,
                        R.string.ma_menu_set_image_source));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case 0:
            // showDialog builds dialog 0 through onCreateDialog once and shows the same Dialog on
            // later calls.
            showDialog(0, null);
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Id 0 is the popup from the options menu item and id 3 MainHandler's error dialog. Other ids
     * than these and DIALOG_CAPTURE_WAIT return null.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = null;
        // The capture-wait dialog comes from DialogFactory and gets show, cancel and dismiss
        // listeners that hold this activity.
        if (id == DIALOG_CAPTURE_WAIT) {
            dialog = new DialogFactory().createDialog(this, id, args);
            dialog.setOnShowListener(new DialogShowListener(this, dialog));
            dialog.setOnCancelListener(new DialogCancelListener(this));
            dialog.setOnDismissListener(new DialogDismissListener(this, dialog));
        }
        else if (id == 0) {
            // Built here from popup_last_used_layout; it closes on an outside touch, and
            // DialogButtonBinder runs when it is shown.
            dialog = new Dialog(this);
            View content = View.inflate(this, R.layout.popup_last_used_layout, null);
            dialog.setTitle(StringMapper.getString(this, R.string.titlebar_last_used_app));
            dialog.setContentView(content);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnShowListener(new DialogButtonBinder(this, dialog));
        }
        else if (id == 3) {
            dialog = new DialogFactory().createDialog(this, id, args);
        }
        return dialog;
    }

    /**
     * Returns false instead of throwing when the activity cannot start; the flag keeps that
     * activity out of the recents list.
     */
    final boolean openL10nSettings() {
        Intent i = new Intent(MainActivity.this, L10NResourceActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        boolean result = true;
        try {
            startActivity(i);
        } catch (Exception e) {
            Log.e(TAG, "startActivity() for L10NResourceActivity has failed.", e);
            result = false;
        }
        return result;
    }
    
    public void onModeChanged(int mode) {}
}
