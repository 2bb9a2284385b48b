/*
 * Draws a grid of live camera effects with OpenGL ES 2.0 and animates moves between grid,
 * full-screen, layout, edit and drag states. Each frame, onDrawFrame takes the camera image from a
 * SurfaceTexture on an external texture or from CameraBufferQueue's TEXTURING stage, then draws
 * through stepStartupAnimation or renderEffects, using static rect tables that rebuildRects fills
 * for the current surface size. Touch, drag, press and replace calls reorder the nine-slot effects
 * array and start EffectAnimator transitions; renderEffects settles state and animPhase once their
 * end times pass. State changes, captures and delayed tasks are posted to handler, and effect
 * settings round-trip as text through effectParams.
 */
package com.prinedex.ncam;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.prinedex.l10n.StringMapper;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GLSurfaceView calls onSurfaceCreated, then onSurfaceChanged, then onDrawFrame repeatedly on its
 * render thread. The mutable fields here are plain fields with no locking, shared between those
 * callbacks and the public touch and edit methods.
 */
class CameraRenderer implements GLSurfaceView.Renderer {

    /**
     * Pairs of effect id and EffectInfo, searched by id. Id 17 is removed once external textures
     * are in use.
     */
    public final static ArrayList<Pair<Integer, EffectInfo>> effectInfos = new ArrayList<Pair<Integer, EffectInfo>>();
    static {
        // Each id from 0 to 17 appears once. createLabelTexture draws one label row per id in that
        // range and beginPress rejects ids outside it, so both bounds follow this list.
        effectInfos.add(Pair.create(0, EffectInfo.of(R.string.effect_name_normal, R.drawable.effect_icon_normal, 0)));
        effectInfos.add(Pair.create(16, EffectInfo.of(R.string.effect_name_bigface, R.drawable.effect_icon_bigface, 14)));
        effectInfos.add(Pair.create(15, EffectInfo.of(R.string.effect_name_smallface, R.drawable.effect_icon_smallface, 14)));
        effectInfos.add(Pair.create(5, EffectInfo.of(R.string.effect_name_convex, R.drawable.effect_icon_convex, 30)));
        effectInfos.add(Pair.create(8, EffectInfo.of(R.string.effect_name_stretch, R.drawable.effect_icon_stretch, 14)));
        effectInfos.add(Pair.create(12, EffectInfo.of(R.string.effect_name_twirl, R.drawable.effect_icon_twirl, 30)));
        effectInfos.add(Pair.create(6, EffectInfo.of(R.string.effect_name_squeeze, R.drawable.effect_icon_squeeze, 14)));
        effectInfos.add(Pair.create(7, EffectInfo.of(R.string.effect_name_squeezedual, R.drawable.effect_icon_squeezedual, 6)));
        effectInfos.add(Pair.create(4, EffectInfo.of(R.string.effect_name_lighttunnel, R.drawable.effect_icon_lighttunnel, 30)));
        effectInfos.add(Pair.create(3, EffectInfo.of(R.string.effect_name_mirror, R.drawable.effect_icon_mirror, 7)));
        effectInfos.add(Pair.create(9, EffectInfo.of(R.string.effect_name_kaleidoscope, R.drawable.effect_icon_kaleidoscope, 30)));
        effectInfos.add(Pair.create(11, EffectInfo.of(R.string.effect_name_pencilsketch, R.drawable.effect_icon_pencilsketch, 1)));
        effectInfos.add(Pair.create(10, EffectInfo.of(R.string.effect_name_edge, R.drawable.effect_icon_edge, 7)));
        effectInfos.add(Pair.create(17, EffectInfo.of(R.string.effect_name_patternhatching, R.drawable.effect_icon_patternhatching, 1)));
        effectInfos.add(Pair.create(13, EffectInfo.of(R.string.effect_name_retro, R.drawable.effect_icon_retro, 11)));
        effectInfos.add(Pair.create(14, EffectInfo.of(R.string.effect_name_colorskin, R.drawable.effect_icon_colorskin, 1)));
        effectInfos.add(Pair.create(1, EffectInfo.of(R.string.effect_name_rainbow, R.drawable.effect_icon_rainbow, 0)));
        effectInfos.add(Pair.create(2, EffectInfo.of(R.string.effect_name_popart, R.drawable.effect_icon_popart, 0)));
    }

    /** Columns and rows of each layout. */
    public static final int[][] layoutSizes = new int[][] { {1, 1}, {2, 1}, {2, 2}, {3, 3}, };

    /**
     * Uses the last layout as the largest, 3 x 3 = 9 slots, which sizes effects.
     */
    public static final int getMaxEffectCount() {
        return layoutSizes[layoutSizes.length - 1][0] * layoutSizes[layoutSizes.length - 1][1];
    }

    /**
     * For example layout 2 gives 2 x 2 = 4 cells.
     */
    public static final int getLayoutEffectCount(final int layoutIndex) {
        return layoutSizes[layoutIndex][0] * layoutSizes[layoutIndex][1];
    }

    public static int getLayoutCount(final Resources res) {
        return res.getInteger(R.integer.max_layouts);
    }

    public final int effectLimit = 40;
    /**
     * Nine slots, one per cell of the largest layout. Smaller layouts show only some slots, chosen
     * through shiftIndex; the hidden ones stay alive with their settings, and every loop over this
     * array assumes no slot is null.
     */
    private final Effect[] effects = new Effect[getMaxEffectCount()];
    private Context context;
    private SurfaceTexture surfaceTexture;
    private final StageStats stageStats;
    /**
     * The effect dragged inside the grid. renderEffects skips it in the cell loop and draws it
     * last, moved by the drag offsets, with the drag frame around it.
     */
    private Effect selectedEffect = null;
    /**
     * An effect created by beginPress for an id dragged in from outside the grid. It stays out of
     * effects until replaceEffectAt places it or hands it off; clearSelection releases it
     * otherwise.
     */
    private Effect pressEffect = null;
    private HighlightEffect selectHighlight = null;
    private HighlightEffect dragHighlight = null;
    private HighlightEffect neighborHighlight = null;
    /**
     * A cell index, not a slot, that gets the selection frame in the grid; -1 draws no selection
     * frame.
     */
    private int highlightIndex = -1;

    /**
     * Kept across surface changes, so a label texture of the same byte size reuses the drawn
     * pixels instead of drawing every label again.
     */
    private ByteBuffer labelBuffer = null;

    /**
     * Frames still to be left blank. onSurfaceChanged adds one unless paused, extendPendingFrames
     * adds four, setPaused zeroes it and pullFrameFromPool counts it down; while it is above zero
     * nothing is drawn or captured.
     */
    int pendingFrames = 0;
    private boolean paused = false;

    boolean stopRequested = false;
    private boolean captureRequested = false;
    private boolean fullScreen = false;
    /**
     * Set in onSurfaceCreated from the GL extension string. It chooses between the SurfaceTexture
     * path and the CameraBufferQueue upload path throughout the class, and most texture methods do
     * nothing when it is false.
     */
    private boolean externalTexture;
    /**
     * updateSurfaceTexture latches a new camera image only while this is true, and
     * clearFrameAvailable resets it for the external path.
     */
    boolean frameReady;
    /**
     * While true, getSurfaceTexture returns null even if a SurfaceTexture exists; markTextureStale
     * sets it and onSurfaceCreated clears it after building a new SurfaceTexture.
     */
    boolean textureStale;
    private int textureId = -1;
    private float[] transformMatrix = new float[16];
    /**
     * Starting at 1x1 makes the first real frame always count as a size change, which rebuilds
     * rects and notifies sizeChangeListener on the queue path, or rescales effects on the external
     * path.
     */
    private int previewWidth = 1;
    private int previewHeight = 1;
    /**
     * Rects built before onSurfaceChanged reports the real size, such as the constructor's first
     * build, use 800x480.
     */
    private int surfaceWidth = 800;
    private int surfaceHeight = 480;
    /**
     * -1 means no size recorded yet. With external textures the first onSurfaceChanged size is
     * kept for the life of this renderer, and any later different size is refused.
     */
    private int initialSurfaceWidth = -1;
    private int initialSurfaceHeight = -1;
    private boolean surfaceReady;
    private int cameraId;

    private ReadyListener sizeChangeListener;

    public final Runnable grayRequestTask;
    public final View.OnTouchListener touchListener;

    StateChangeListener statusListener;
    BitmapCallback captureListener;
    TouchCallback touchDelegate;
    private int state = 0;
    /**
     * The effect that zooms in or is shown full screen. startStateTransition(1, ...) sets it;
     * states 1, 2 and 3, clearInactiveEffects, startZoomAnimation and onShakeDetected read it.
     */
    private Effect animatedEffect = null;
    /**
     * The rect tables are static, so all renderer instances share them and each rebuild replaces
     * them for all. activeRects is the set in use, and selectRects switches it between savedRects
     * and normalRects.
     */
    private static Rect[][] activeRects;
    private static Rect[][] normalRects;
    /**
     * Cells laid out above the reduced bottom margin, used while editing and for every drag, swap
     * and replace animation.
     */
    private static Rect[][] editRects;
    private static Rect[][] savedRects;
    private boolean reserveBottomBar;
    int animPhase = 0;

    private EffectAnimator animator = new EffectAnimator();
    private EffectState[] animItems = null;
    private int layoutIndex;
    /**
     * Cell under the last touch-down in the grid, or -1. A cooking edit animation lifts this cell,
     * and clearSelection resets it.
     */
    int selectedIndex;
    private long animStartTime;

    /**
     * One end time shared by the zoom, layout, edit, swap and replace animations; renderEffects
     * settles the matching state or phase once uptime passes it.
     */
    private long animEndTime;

    /**
     * Created without a Looper argument, so it posts to the Looper of the thread that built the
     * renderer; state changes, captured bitmaps and delayed tasks are all delivered there.
     */
    private Handler handler = new Handler();
    /**
     * 1 while editing and 0 otherwise. updateEffectOrientation passes it to every effect, and it
     * decides whether neighbor frames are drawn.
     */
    private int editMode;

    /**
     * Shared by drag and press. A drag stores offsets from its cell, while a press stores a screen
     * position that renderEffects and replaceEffectAt treat as a point.
     */
    private int dragOffsetX;
    private int dragOffsetY;
    private int pressWidth;
    private int pressHeight;
    private Rect textBounds = new Rect();
    /**
     * Pixel height of one label row, read from a dimension in createLabelTexture and reused by
     * applyLabelData to scale labels into cells.
     */
    private int labelHeight;
    /**
     * Degrees, 0, 90, 180 or 270. Capture swaps width and height at 90 and 270, and
     * updateLabelData chooses label orientation from it.
     */
    int rotation;
    // 0: idle, 1: closing, 2: closed, 3: opening
    private int previewMode = 0;
    /**
     * Pointer ids 0 and 1 from the previous full-screen touch event. Comparing its size with the
     * new event's count gives the action passed on to the effect.
     */
    private ArrayList<Integer> pointerIds = new ArrayList<Integer>();

    /**
     * Settings keyed by effect id, also kept for effects that have left the grid;
     * serializeEffectParams writes the whole map and loadEffectParams fills it.
     */
    private SparseArray<byte[]> effectParams = new SparseArray<byte[]>();
    /**
     * Size of the last gray bitmap; any change makes makeGrayBitmap allocate a new bitmap instead
     * of reusing the old one.
     */
    private int grayWidth = 0;
    private int grayHeight = 0;
    private Bitmap grayBitmap;
    /**
     * A one-shot request: whichever upload path runs next clears it, the queue path by building a
     * gray bitmap and the external path without building one.
     */
    boolean grayRequested = false;
    private Handler grayHandler;

    private LongPressTask longPressTask;
    /**
     * Cleared on each touch-down. While true, handleTouch passes grid events to touchDelegate
     * instead of treating them as taps.
     */
    boolean longPressed;
    private float touchDownX;
    private float touchDownY;
    /**
     * Movement beyond this many pixels on either axis before the timeout cancels a pending long
     * press.
     */
    private int touchSlop;
    /**
     * Set by a cooking edit animation, so the end of phase 1 begins a drag of the lifted cell in
     * the same frame.
     */
    private boolean pendingSwap = false;
    /**
     * Screen y where an effect replaced by replaceEffectAt leaves the grid, set through setTouchY.
     */
    private int touchY;
    private long transitionStart;
    /**
     * End of the 700 ms open or close animation; stepStartupAnimation moves previewMode on once
     * uptime passes it.
     */
    private long transitionEnd;
    /**
     * Height kept for the bottom bar. rebuildRects subtracts all of it from normal rects when
     * reserveBottomBar is set, and a reduced amount from edit rects.
     */
    private int bottomMargin;

    /**
     * initEffects reads getMaxEffectCount() ids from sortedEffectIds, so fewer ids throw. The
     * first rect build here runs while bottomMargin is still 0, and the real margin applies from
     * the next rebuild.
     */
    public CameraRenderer(final Context context, int[] sortedEffectIds, final boolean reserveBottomBar) {
        this.grayRequestTask = new GrayRequestTask(this);
        this.touchListener = new TouchForwarder(this);
        this.context = context;
        this.reserveBottomBar = reserveBottomBar;
        // The max_layouts resource is used as the first layoutIndex, so it must be a valid index
        // into layoutSizes.
        this.layoutIndex = getLayoutCount(this.context.getResources());
        this.stageStats = StageStats.getInstance();

        // All nine slots are filled before rebuildRects runs, and every later loop over effects
        // relies on that.
        initEffects(sortedEffectIds);
        rebuildRects();
        this.touchSlop = ViewConfiguration.getTouchSlop();

        Resources res=context.getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();
        // Screens under 480 pixels high use the smaller margin resource.
        if (metrics.heightPixels < 480) this.bottomMargin = res.getInteger(R.integer.promiss_16_space_height_default_min);
        else this.bottomMargin = res.getInteger(R.integer.promiss_16_space_height_default);

    }
    /**
     * Linear search by id that returns null when the id is not listed.
     */
    public static EffectInfo findEffectInfo(final int id) {
        Iterator<Pair<Integer, EffectInfo>> iterator;
    
        EffectInfo effectInfo=null;
        Pair<Integer, EffectInfo> pair;
        iterator = effectInfos.iterator();
        while (iterator.hasNext()) {
            pair=iterator.next();
            if (pair.first==id) {
                effectInfo=pair.second;
                break;
            }
        }
        return effectInfo;
    }
    /**
     * Returns nine ids. Index 0 keeps the array default 0, giving {0, 4, 1, 3, 5, 12, 9, 6, 8}.
     */
    protected static int[] defaultEffectOrder() {
        int[] result= new int[9];
        
        int idx=1;
        result[idx++]=4;
        result[idx++]=1;
        result[idx++]=3;
        result[idx++]=5;
        result[idx++]=12;
        result[idx++]=9;
        result[idx++]=6;
        result[idx++]=8;
        return result;
    }
    /**
     * Slot i gets sortedIds[i] unchanged, so duplicate ids give separate effect objects with the
     * same id. Id 17 is swapped for 0 later in onSurfaceCreated when external textures are in use.
     */
    private void initEffects(int[] sortedIds) {
        int effectId;
        int i;
        int count = getMaxEffectCount();
        
        for (i = 0; i < count; ++i) {
            effectId=sortedIds[i];
            this.effects[i]=createEffect(effectId);
        }
    }
    /**
     * Id 100 builds the highlight frame, and ids without a case get a plain Effect.
     */
    private Effect createEffect(final int effectId) {
        Effect result;
        switch (effectId) {
        case 100:
            result=new HighlightEffect(effectId);
            break;
        case 17:
            result = new PatternHatchingEffect(effectId, this.context.getResources());
            break;
        case 11:
            result = new PencilSketchEffect(effectId, this.context.getResources());
            break;
        case 13:
            result = new RetroEffect(effectId, this.context.getResources());
            break;
        case 1:
            result = new RainbowEffect(effectId, this.context.getResources());
            break;
        default:
            result = new Effect(effectId);
            break;
        }
        return result;
    }

    /**
     * Called from onSurfaceCreated once externalTexture is known, so every existing slot mirrors
     * exactly when the external texture path is used.
     */
    private void refreshEffectTextures() {
        Effect effect;
        int i;
        for (i = 0; i < effects.length; ++i) {
            effect=this.effects[i];
            if (effect != null) effect.setMirrored(this.externalTexture);
        }
    }

    /**
     * activeRects[0] is the single-cell layout, so this gives the full-screen effect size in
     * whichever rect set is active.
     */
    public int[] getFirstRectSize() {
        Rect rect;
        rect=activeRects[0][0];
        return new int[] {rect.width(),rect.height()};
    }
    
    /**
     * The result depends on the id's slot position in effects, not on the id itself. It is 0 when
     * the id is in no slot, and replaceEffectAt relies on that.
     */
    public int getEffectTextureFormat(final int effectId) {
        int result = 0;
        int[] effectIds = getEffectIds();
        int i;
        for (i = 0; i < effectIds.length; i++) {
            if (effectIds[i] == effectId) {
                // Slots 0 and 1 give one value, slots 3 and 4 another, and slots 2 and 5 to 8 the
                // default; for example an id held in slot 6 gets the default.
                switch (i) {
                case 0:
                   result = 4368;
                   break;
                case 1:
                   result = 4368;
                   break;
                case 3:
                   result = 4352;
                   break;
                case 4:
                   result = 4352;
                   break;
                default:
                   result = 4096;
                   break;
                }
                break;
            }
        }
        return result;
    }

    public void setStatusListener(StateChangeListener listener) {
        this.statusListener = listener;
    }

    public void setCaptureListener(BitmapCallback callback) {
        this.captureListener = callback;
    }

    public void setTouchDelegate(TouchCallback callback) {
        this.touchDelegate = callback;
    }

    public void setSizeChangeListener(ReadyListener listener) {
        this.sizeChangeListener = listener;
    }

    public void requestStop() {
        this.stopRequested = true;
    }

    /**
     * closing true starts closing (previewMode 1) and false starts opening (3).
     */
    public void setPreviewClosing(boolean closing) {
        this.previewMode = closing ? 1 : 3;
        // previewMode is set first because startZoomAnimation may overwrite it at once with its
        // settled value when the renderer is in a zoom or layout animation.
        startZoomAnimation(closing);
    }

    /**
     * Takes a frame from the shared queue, uploads it and hands it back. The buffer must go back
     * with the same CaptureState it was taken with.
     */
    public void pullFrameFromPool() {
        FrameBuffers buffers;
        int texWidth;
        int texHeight;
        boolean changed;

        // getBuffer only peeks, so the buffer stays at the head of TEXTURING and is not given to
        // the camera side until releaseBuffer at the end moves it on.
        CameraBufferQueue sharedPool = CameraBufferQueue.getInstance();
        buffers = sharedPool.getBuffer(CaptureState.TEXTURING);
        if (buffers != null) {
            // The camera id comes with every frame, so after a camera switch onDrawFrame sets the
            // mirroring from the first frame of the new camera.
            cameraId = buffers.cameraId;
            texWidth = buffers.width;
            texHeight = buffers.height;
            // A new frame size rebuilds all layout rects before the listener hears of it, so the
            // listener sees rects for the new size.
            changed = previewWidth != texWidth || previewHeight != texHeight;
            previewWidth = texWidth;
            previewHeight = texHeight;
            if (changed) {
                rebuildRects();
                if (sizeChangeListener != null) {
                    sizeChangeListener.onReady();
                }
            }

            ByteBuffer yPlane = buffers.yPlane;
            ByteBuffer uPlane = buffers.uPlane;
            ByteBuffer vPlane = buffers.vPlane;

            // The chroma data must be split into the u and v planes before uploadYUVTexture reads
            // them.
            YUVHelper.deinterleaveUV(
                    yPlane.array(),
                    uPlane.array(),
                    vPlane.array(),
                    buffers.width, buffers.height);

            Effect.uploadYUVTexture(yPlane.array(), uPlane.array(), vPlane.array(),
                    texWidth, texHeight);

            // A gray request is served once, from the Y plane of this frame.
            if (grayRequested) {
                grayRequested = false;
                // The gray data is the Y plane only, at the frame's own size, read after the
                // texture upload.
                makeGrayBitmap(texWidth, texHeight, yPlane.array());
            }

            // pendingFrames counts frames left blank after a surface change or pause. When the
            // count reaches zero here, the preview opening animation starts.
            if (pendingFrames > 0) {
                --pendingFrames;
                if (pendingFrames == 0) {
                    // The opening animation starts only when the count reaches zero, so frames
                    // after that do not start it again.
                    setPreviewClosing(false);
                }
            }

            sharedPool.releaseBuffer(CaptureState.TEXTURING, buffers);
        }
    }

    /**
     * A 1x1 size makes updateSurfaceTexture see a change on the next frame, which then calls
     * Effect.changePreviewSize again.
     */
    void resetPreviewSize() {
        if (externalTexture) {
            previewWidth = 1;
            previewHeight = 1;
        }
    }
    
    /**
     * Acts only with external textures. Clearing frameReady stops a frame signalled before the
     * release from being latched from a later SurfaceTexture.
     */
    void releaseTexture() {
        if (externalTexture) {
            resetPreviewSize();

            // The texture is deleted only for ids above 0, and the SurfaceTexture is released only
            // together with it.
            if (textureId > 0) {
                GLES20.glDeleteTextures(1, new int[] {textureId}, 0);
                textureId = -1;
                if (surfaceTexture != null) {
                    surfaceTexture.release();
                    surfaceTexture = null;
                }
            }
            // Only onSurfaceChanged sets this true again, so isSurfaceReady stays false until the
            // surface is resized or recreated.
            surfaceReady = false;

            clearFrameAvailable();
        }
    }

    void markTextureStale() {
        textureStale = true;
    }

    public void updateSurfaceTexture() {
        int texWidth;
        int texHeight;

        // While paused nothing is latched, and a pending gray request also stays set until a later
        // call.
        if (paused) {
            return;
        }

        // The frame is latched only after FrameAvailableListener has set frameReady.
        if (surfaceTexture != null && frameReady) {

            // The size comes from MainActivity's static getters, not from the texture, and a
            // change only rescales the effects; rects are not rebuilt here as they are in
            // pullFrameFromPool.
            texWidth = MainActivity.getPreviewWidth();
            texHeight = MainActivity.getPreviewHeight();

            if (previewWidth != texWidth || previewHeight != texHeight) {
                previewWidth = texWidth;
                previewHeight = texHeight;

                Effect.changePreviewSize(previewWidth, previewHeight);
            }

            surfaceTexture.getTransformMatrix(transformMatrix);
            Effect.changeSurfaceTextureTransformMatrix(transformMatrix);

            surfaceTexture.updateTexImage();
        }

        // In the external-texture path a gray request is cleared here without producing a bitmap.
        if (grayRequested) {
            grayRequested = false;
        }
    }

    private void clearPreviewScale() {
        Effect.changePreviewSize(1, 1);
    }

    /**
     * Uploads a still frame passed in from outside the camera queue. cameraId -1 turns the
     * horizontal mirroring off.
     */
    public void uploadImageFrame(byte[] frameImage, int imageWidth, int imageHeight) {
        
        boolean changed;
        
        Log.d("NemusCamera.CameraRenderer", "updateImageTextureYUV width : "+imageWidth+", height : "+imageHeight+", data length : " + frameImage.length);
        
        cameraId = -1;
        // Same rebuild-then-notify order as pullFrameFromPool, but this path touches neither
        // pendingFrames nor the buffer queue.
        changed = previewWidth != imageWidth
                || previewHeight != imageHeight;
        previewWidth = imageWidth;
        previewHeight = imageHeight;
        if (changed) {
            rebuildRects();
            if (sizeChangeListener != null) {
                sizeChangeListener.onReady();
            }
        }

        // External-texture devices get RGBA data here and the others get YUV data.
        if (externalTexture) {
            Effect.uploadRGBATextureChunk(frameImage, imageWidth, imageHeight); 
        } else {
            Effect.uploadYUVTextureChunk(frameImage, imageWidth, imageHeight);
        }
        
    }

    /**
     * With external textures, the first size seen is recorded. A later call with any other size
     * marks the surface not ready and returns before the rects or effects are rebuilt.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Log.d("NemusCamera.CameraRenderer", "onSurfaceChanged("+width+", "+height+")");

        if (externalTexture) {
            if (initialSurfaceWidth >= 0 && initialSurfaceHeight >= 0) {
                if (initialSurfaceWidth != width || initialSurfaceHeight != height) {
                    Log.d("NemusCamera.CameraRenderer", "onSurfaceChanged to wrong size. surface was ("+initialSurfaceWidth+", "+initialSurfaceHeight+")");
                    surfaceReady = false;
                    return;
                }
                surfaceReady = true;
            } else {
                initialSurfaceWidth = width;
                initialSurfaceHeight = height;
                surfaceReady = true;
            }
        }

        // Reached on every device without external textures, and on those with them when the size
        // is the first one or matches it. From here the surface size drives rects, effects and
        // labels.
        surfaceWidth = width;
        surfaceHeight = height;
        // Rects are rebuilt first because createLabelTexture reads editRects[1][0].
        rebuildRects();
        Effect.onSurfaceChanged(width, height);
        // Effects get the density-scaled slop from ViewConfiguration.get, while handleTouch keeps
        // the static slop read in the constructor.
        Effect.setupTouchSlop(ViewConfiguration.get(context).getScaledTouchSlop());
        // The effects are released and the highlight effects are nulled before being created again
        // for the new GL surface.
        releaseEffects();
        createLabelTexture();
        createHighlightEffects();

        // The effects were just recreated, so the global edit flag is set again from editMode.
        if (editMode==1) Effect.editModeStatusChange(true);
        else Effect.editModeStatusChange(false);

        resetPreviewSize();
        // Leaves one frame blank after the surface change unless paused.
        if (paused==false) this.pendingFrames++;
    }

    /**
     * External textures are used only when the platform API level is at least Ice Cream Sandwich
     * and the GL extension string lists the external image extension.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

        Log.d("NemusCamera.CameraRenderer", "onSurfaceCreated()");
        Log.d("NemusCamera.CameraRenderer", "----------------------------------------------------");
        Log.d("NemusCamera.CameraRenderer", "GL_VENDER : "+GLES20.glGetString(GLES20.GL_VENDOR));
        Log.d("NemusCamera.CameraRenderer", "GL_RENDERER : "+GLES20.glGetString(GLES20.GL_RENDERER));
        Log.d("NemusCamera.CameraRenderer", "GL_VERSION : "+GLES20.glGetString(GLES20.GL_VERSION));
        Log.d("NemusCamera.CameraRenderer", "GL_SHADING_LANGUAGE_VERSION : "+GLES20.glGetString(GLES20.GL_SHADING_LANGUAGE_VERSION));
        Log.d("NemusCamera.CameraRenderer", "GL_EXTENSIONS : " + GLES20.glGetString(GLES20.GL_EXTENSIONS));
        int[] maxTextureSize=new int[2];
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE,maxTextureSize,0);
        Log.d("NemusCamera.CameraRenderer", "GL_MAX_TEXTURE_SIZE : " + maxTextureSize[0]+", "+maxTextureSize[1]);
        Log.d("NemusCamera.CameraRenderer", "----------------------------------------------------");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            externalTexture = GLES20.glGetString(GLES20.GL_EXTENSIONS)
                    .contains("GL_OES_EGL_image_external");
            refreshEffectTextures();
        }

        // Id 17 is removed from the static effectInfos, which affects every instance, and any slot
        // holding 17 gets effect 0 instead. Every slot must be non-null here.
        if (externalTexture) {
            // the pattern hatching effect is not offered with external textures
            for (int i = 0; i < effectInfos.size(); i++) {
                if (effectInfos.get(i).first == 17) {
                    effectInfos.remove(i);
                    break;
                }
            }
            for (int i = 0; i < effects.length; i++) {
                if (effects[i].getEffectId() == 17) {
                    effects[i].release();
                    effects[i] = createEffect(0);
                }
            }

            // This is the texture that releaseTexture and deleteTexture later delete; it is
            // created only on the external path.
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);

            textureId = textures[0];
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
            // Minification uses nearest sampling and magnification uses linear sampling on the
            // camera texture.
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MIN_FILTER,
                    GL10.GL_NEAREST);
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MAG_FILTER,
                    GL10.GL_LINEAR);

            surfaceTexture = new SurfaceTexture(textureId);
            surfaceTexture.setOnFrameAvailableListener(new FrameAvailableListener(this));

            // Clearing the stale flag lets getSurfaceTexture hand out the new texture.
            this.textureStale=false;
        }
    }

    boolean isSurfaceReady() {
        return surfaceReady;
    }

    void clearFrameAvailable() {
        if (externalTexture) {
            frameReady = false;
        }
    }

    /**
     * Returns null on non-external devices and while the texture is marked stale.
     */
    SurfaceTexture getSurfaceTexture() {
        return (externalTexture && !textureStale) ? surfaceTexture : null;
    }

    boolean isExternalTexture() {
        return externalTexture;
    }

    /**
     * The GL texture is deleted only when a SurfaceTexture existed.
     */
    void releaseSurfaceTexture() {
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
            deleteTexture();
        }
    }

    private void deleteTexture() {
        // Id 0 also passes this check, whereas releaseTexture deletes only ids above 0.
        if (textureId >= 0) {
            GLES20.glDeleteTextures(1, new int[] {textureId}, 0);
            textureId = -1;
        }
    }

    /**
     * Only sets a flag. onDrawFrame reads it on the GL thread and captures after the first frame
     * that renders, so a request made during blank frames waits.
     */
    public void requestCapture() {
        Log.d("NemusCamera.CameraRenderer", "requestCapture() called");
        this.captureRequested = true;
    }

    /**
     * Reads the first active rect of the single-effect layout back from the framebuffer. The
     * bitmap is delivered through handler, on the thread that created this renderer.
     */
    private void captureFrame() {

        Rect rect;
        int x;
        int y;
        int w;
        int h;
        Bitmap snapshot;

        Log.d("NemusCamera.CameraRenderer", "capture() called");
        rect = new Rect();
        rect.set(activeRects[0][0]);
        x = rect.left;
        h = rect.height();
        // GL rows count up from the bottom while Rect counts down from the top. For example,
        // surface height 480, top 40 and height 400 give y = 40.
        y = surfaceHeight - rect.top - rect.height();
        w = rect.width();
        // At 90 and 270 degrees the bitmap's width and height are swapped.
        if (rotation == 90 || rotation == 270) {
            h = rect.width();
            w = rect.height();
        }
        Log.d("NemusCamera.CameraRenderer", "capture area : l="+x+" b="+y+" w="+w+" h="+h);
        snapshot = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Util.readPixelsToBitmapARGB8888Native(x, y, w, h, snapshot, this.rotation);
        
        // The bitmap leaves the GL thread as a BitmapCallbackTask posted to handler.
        this.handler.post(new BitmapCallbackTask(this, snapshot));
        Log.d("NemusCamera.CameraRenderer", "capture() returns");
    }

    /**
     * Picks the smallest integer sampling step that makes srcHeight / step at most 250. For
     * example 720 gives step 3 and 240 rows, and 1080 gives step 5 and 216 rows. Nothing happens
     * while grayHandler is null.
     */
    private void makeGrayBitmap(final int srcWidth, final int srcHeight, byte[] data) {

        int sampling;
        int targetHeight = 250;
        int bmpWidth;
        int bmpHeight;
        long start;
        long elapsed;
        boolean recreate = false;

        // Without grayHandler the request has already been cleared by the caller, so it is dropped
        // and nothing is computed.
        if (grayHandler != null) {
            for (sampling = 1; srcHeight / sampling > targetHeight; ++sampling)
                ;
            bmpHeight = srcHeight / sampling;
            bmpWidth = srcWidth / sampling;

            // For example a 1280x720 source at step 3 gives 426x240; a new bitmap is allocated
            // only when this pair changes.
            recreate = grayWidth != bmpWidth || grayHeight != bmpHeight;

            grayWidth = bmpWidth;
            grayHeight = bmpHeight;
            // A zero-sized result, such as a source with 0 rows, clears grayBitmap and sends
            // nothing.
            if (grayWidth == 0 || grayHeight == 0) {
                grayBitmap = null;
                return;
            }
            // The bitmap is reused while the size stays the same, so each message carries the same
            // instance that later frames overwrite.
            if (recreate) {
                grayBitmap = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.RGB_565);
            }
            start = SystemClock.uptimeMillis();
            Util.makeGray565BitmapFromGrayDataNative(sampling, bmpWidth, bmpHeight, grayBitmap,
                    srcWidth, srcHeight, data);
            elapsed = SystemClock.uptimeMillis() - start;
            Log.d("FaceDetection",
                    "makeGray565BitmapFromGrayData() took " + elapsed + " ms. bmpSize:" + bmpWidth
                            + "x" + bmpHeight);

            grayHandler.sendMessage(FaceDetection.obtainMessage(grayBitmap));
        }
    }

    /**
     * In layout 2 (the 2x2 grid) cells 2 and 3 map to effect slots 3 and 4, so slot 2 is skipped;
     * for example cell 2 gives slot 3. Every other layout uses cell index as slot index.
     */
    private int shiftIndex(int layoutId, int index) {
        return (layoutId == 2 && index >= 2) ? index + 1 : index;
    }

    /**
     * Throws IllegalArgumentException when the effect is null or is not held in any slot of
     * effects.
     */
    private int findEffectIndex(int layoutId, Effect effect) {
        int result = -1;

        if (effect == null) {
            throw new IllegalArgumentException();
        }

        for (int i = 0; i < effects.length; i++) {
            if (effects[i] == effect) {
                result = i;
                break;
            }
        }
        if (result == -1) {
            throw new IllegalArgumentException();
        }

        // Maps a slot back to its cell position, undoing shiftIndex: in layout 2, slot 3 gives
        // cell 2 and slot 4 gives cell 3.
        return (layoutId == 2 && result >= 2) ?result - 1 : result;
    }

    /**
     * Blanks four more frames, and the opening animation starts only when they have run out.
     */
    public void extendPendingFrames() {
        this.pendingFrames += 4;
    }

    /**
     * Pausing zeroes the blank-frame count, releases every effect and resets the preview scale.
     * Resuming only clears the flag, so the next onSurfaceChanged or extendPendingFrames decides
     * how many frames stay blank.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
        if (this.paused) this.pendingFrames = 0;
        if (paused) {
            resetEffects();
            clearPreviewScale();
        }
    }

    void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    /**
     * The array holds 10 entries, one more than the nine cells. A replace animation has up to that
     * many: eight still cells, the one leaving and the one dropped.
     */
    private void ensureAnimItems() {
        if (this.animItems == null) {
            this.animItems = new EffectState[getMaxEffectCount() + 1];
            int i = 0;
            while (i < this.animItems.length) {
                this.animItems[i] = new EffectState();
                ++i;
            }
        }
    }

    /**
     * The order matters. The camera frame is uploaded first, then the flip flag is set, then the
     * startup animation, the grid and finally the capture, so the capture reads pixels drawn this
     * frame. Capture waits while pendingFrames blanks rendering.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        boolean renderingEnabled = true;
        boolean startupAnimating;
        long start;
        long elapsed;

        start = SystemClock.uptimeMillis();

        // On the external path the paused check is repeated inside updateSurfaceTexture, while the
        // queue path pulls frames even while paused.
        if (externalTexture) {
            if (!paused) {
                updateSurfaceTexture();
            }
        } else {
            if (CameraBufferQueue.getInstance().getBuffer(CaptureState.TEXTURING) != null) {
                pullFrameFromPool();
            }
        }

        // cameraId 1, which only pullFrameFromPool or setCameraId can set, mirrors every
        // effect horizontally.
        updateEffectStates(cameraId==1);
        
        startupAnimating = stepStartupAnimation();
        // Any pending blank frame skips clearing, drawing and capture for this frame, but
        // renderEffects still runs so the animations keep advancing.
        if (this.pendingFrames != 0) {
            renderingEnabled = false;
        }
        if (!startupAnimating) {
            renderEffects(renderingEnabled);
        }
        if (renderingEnabled && captureRequested) {
            captureRequested = false;
            captureFrame();
        }

        elapsed = SystemClock.uptimeMillis() - start;
        try {
            // Paces frames to at least 25 ms each. A frame that took 10 ms sleeps 15 ms; one that
            // took 30 ms does not sleep.
            Thread.sleep(elapsed < 25L ? Math.max(25L - elapsed, 0L) : 0L);
        } catch (InterruptedException ex) {
            // Ignore.
        }
    }

    /**
     * Returns true when this call drew the frame, which makes onDrawFrame skip renderEffects. It
     * runs only in animPhase 0 while previewMode is closing (1), closed (2) or opening (3). In
     * mode 2 it keeps clearing the screen every frame, so the grid stays hidden until
     * setPreviewClosing(false) switches to mode 3.
     */
    private boolean stepStartupAnimation() {
        boolean render = true;
        if (animPhase == 0 && (previewMode == 3 || previewMode == 1 || previewMode == 2)) {
            // Clearing before drawAnimation means the startup frames show only the animating cells
            // and nothing of the grid.
            GLES20.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
            Effect.setOrientation(this.rotation);

            long now = SystemClock.uptimeMillis();
            drawAnimation(now);
            // When the animation ends, closing settles at closed (2) and opening settles at idle
            // (0).
            if (now >= transitionEnd) {
                animator.clear();
                if (previewMode == 1) {
                    previewMode = 2;
                } else if (previewMode == 3) {
                    previewMode = 0;
                }
            }
        } else {
            render = false;
        }
        return render;
    }

    /**
     * state 0 is the grid, 1 zooms a cell to full screen, 2 is full screen, 3 zooms back and 4
     * animates a layout change. Within state 0, animPhase 0 is normal, 1 is entering edit, 2 is
     * editing, 3 is leaving edit and 4 animates a swap that ends in phase 2. Phases 5 and 6 end in
     * 0.
     */
    private void renderEffects(boolean renderingEnabled) {
        int layoutId;
        int count;
        int i = 0;
        Rect activeRect;
        Effect effect;
        int effIndex;
        Rect[] bounds;
        boolean highlightNeighbor;

        if (renderingEnabled) {
            GLES20.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        }

        layoutId = this.layoutIndex;
        count = getLayoutEffectCount(layoutId);

        // Grid state: the rotation and the edit mode are passed to every effect before anything is
        // drawn.
        if (this.state == 0) {
            Effect.setOrientation(this.rotation);
            updateEffectOrientation();

            // Phase 4 is the swap or replace animation started by moveEffect or replaceEffectAt.
            if (animPhase == 4) {
                long now = SystemClock.uptimeMillis();
                if (renderingEnabled) {
                    drawAnimation(now);
                }
                if (now >= animEndTime) {
                    animPhase = 2;
                    animator.clear();
                }
            } else if (animPhase == 5 || animPhase == 6) {
                long now = SystemClock.uptimeMillis();
                if (renderingEnabled) {
                    drawAnimation(now);
                }
                if (now >= animEndTime) {
                    animPhase = 0;
                    animator.clear();
                }
            } else {
                // In phases 1 and 3 only the animation is drawn, and the method returns unless
                // phase 1 ends with pendingSwap. In that case the grid is drawn in edit rects in
                // the same frame and a drag begins.
                bounds = null;
                // Phase 0 draws in the active rects; phase 2 and any phase other than 1 and 3 draw
                // in the edit rects.
                if (animPhase == 0) {
                    bounds = activeRects[layoutId];
                } else if (animPhase != 1 && animPhase != 3) {
                    bounds = editRects[layoutId];
                } else {
                    //animation check.
                    long now = SystemClock.uptimeMillis();
                    boolean render = false;
                    updateEffectOrientation();
                    if (renderingEnabled) {
                        drawAnimation(now);
                    }
                    if (now >= animEndTime) {
                        if (animPhase == 1) {
                            animPhase = 2;
                            if (pendingSwap) {
                                pendingSwap = false;
                                render = true;
                                bounds = editRects[layoutId];
                                // The bounds check also covers selectedIndex -1, when the
                                // touch-down hit no cell, so no drag begins then.
                                if (selectedIndex >= 0 && selectedIndex < bounds.length) {
                                    Rect rect;
                                    rect = bounds[selectedIndex];
                                    // The drag offset is the touch-down point relative to the cell
                                    // center; for example a touch at x 300 with the center at 250
                                    // gives dx 50.
                                    int dx = (int)(touchDownX - rect.centerX());
                                    int dy = (int)(touchDownY - rect.centerY());
                                    // beginDrag turns the cell into a slot, so selectedEffect
                                    // becomes the lifted effect and is drawn offset by dx and dy
                                    // from the next frame on.
                                    beginDrag(selectedIndex, dx, dy);
                                }
                            }
                        } else {
                            animPhase = 0;
                        }
                        animator.clear();
                    }
                    if (!render) {
                        return;
                    }
                }
                
                if (animPhase != 1 && animPhase != 3) {
                    highlightNeighbor = editMode==1;
                } else {
                    highlightNeighbor = false;
                }

                // effect render.
                for (i = 0; i < count; ++i) {
                    // When rendering is blanked nothing is drawn, but the animation phases above
                    // still advance.
                    if (!renderingEnabled)break;
                    // Cell i draws the effect in slot shiftIndex(i); for example cell 3 of the 2x2
                    // layout draws slot 4.
                    activeRect = bounds[i];
                    effIndex = this.shiftIndex(layoutId, i);
                    effect = this.effects[effIndex];
                    // The dragged effect is skipped here and drawn last, so it lies above the
                    // other cells.
                    if (this.selectedEffect != effect) {
                        //screen display에 대한 이펙트 좌표를 잡는다.
                        effect.setViewport(
                                activeRect.left,
                                surfaceHeight
                                - activeRect.top
                                - activeRect.height(),
                                activeRect.width(), activeRect.height());
                        effect.draw();

                        //선택한 이펙트.
                        if (this.highlightIndex==i) {
                            // highlightIndex names a cell, so the selection frame stays on the
                            // cell even when a different effect moves into it.
                            Rect rect = bounds[this.highlightIndex];
                            this.selectHighlight.setViewport(
                                    rect.left,
                                    surfaceHeight
                                    - rect.top
                                    - rect.height(),
                                    rect.width(),
                                    rect.height());
                            this.selectHighlight.draw();
                        } else if (highlightNeighbor) {
                            this.neighborHighlight.setViewport(
                                    activeRect.left,
                                    surfaceHeight
                                    - activeRect.top
                                    - activeRect.height(),
                                    activeRect.width(),
                                    activeRect.height());
                            this.neighborHighlight.draw();
                        }
                    }
                }

                //select effect에 대한 highlightEffect를 그려준다.
                if (this.selectedEffect != null && renderingEnabled) {
                    //drag 중, effect 소유자 index값을 가져온다.
                    int selectIdx=findEffectIndex(layoutId,this.selectedEffect);
                    // findEffectIndex throws if selectedEffect is no longer held in effects.
                    Rect effectRect=bounds[selectIdx];
                    Effect effect2=this.selectedEffect;
                    // The drag offset is subtracted from y because GL y grows upward while touch y
                    // grows downward.
                    effect2.setViewport(effectRect.left+dragOffsetX,
                            surfaceHeight - effectRect.top - effectRect.height()-dragOffsetY, effectRect.width(), effectRect.height());
                    effect2.draw();
                    this.dragHighlight.setViewport(effectRect.left+dragOffsetX,
                            surfaceHeight
                            - effectRect.top
                            - effectRect.height()-dragOffsetY,
                            effectRect.width(),
                            effectRect.height());
                    this.dragHighlight.draw();
                }

                //presseffect에 대한 highlight를 그려준다.
                if (this.pressEffect != null && renderingEnabled) {
                    // WRAP_CONTENT in either size means no size was given. The press effect is
                    // then centered on (dragOffsetX, dragOffsetY) with the size of the first cell.
                    // With a size given, dragOffsetY is taken as the screen y of the bottom edge.
                    activeRect = bounds[0];
                    effect = this.pressEffect;
                    if (pressWidth!=WindowManager.LayoutParams.WRAP_CONTENT && pressHeight!=WindowManager.LayoutParams.WRAP_CONTENT) {
                        // Here dragOffsetY is a screen y, so surfaceHeight minus it is the GL y of
                        // the bottom edge; for example height 480 and y 400 give 80.
                        effect.setViewport(this.dragOffsetX, surfaceHeight
                                - dragOffsetY , this.pressWidth, this.pressHeight);
                        // A sized press always draws in normal mode, while the unsized branch
                        // below follows editMode.
                        effect.setEditMode(0);
                        effect.draw();
                        this.dragHighlight.setViewport(dragOffsetX,
                                surfaceHeight
                                - dragOffsetY,
                                this.pressWidth,
                                this.pressHeight);
                        this.dragHighlight.draw();
                        
                    } else {
                        effect.setViewport(this.dragOffsetX-activeRect.width()/2, surfaceHeight
                                - dragOffsetY - activeRect.height()/2, activeRect.width(), activeRect.height());
                        effect.setEditMode(editMode);
                        effect.draw();
                        this.dragHighlight.setViewport(dragOffsetX-activeRect.width()/2,
                                surfaceHeight
                                - dragOffsetY - activeRect.height()/2,
                                activeRect.width(),
                                activeRect.height());
                        this.dragHighlight.draw();
                    }
                }
            }
        } else if (this.state == 2) {
            // Full screen draws only animatedEffect in the single rect of layout 0, after drawing
            // the other visible effects into empty viewports.
            if (renderingEnabled) {
                this.clearInactiveEffects(layoutId, count);
                activeRect = activeRects[0][0];
                effect = this.animatedEffect;
                effect.setViewport(activeRect.left, surfaceHeight
                        - activeRect.top - activeRect.height(),
                        activeRect.width(), activeRect.height());
                effect.draw();
            }
        } else if (state == 1 || state == 3) {
            long now = SystemClock.uptimeMillis();
            if (renderingEnabled) {
                clearInactiveEffects(layoutId, count);
                drawAnimation(now);
            }
            // The end of a zoom-in reports state 2 with the effect id, and the end of a zoom-out
            // reports state 0 with id 0.
            if (now >= animEndTime) {
                if (state == 1) {
                    state = 2;
                    postStateChange(state, this.animatedEffect.getEffectId());
                } else {
                    state = 0;
                    postStateChange(state, 0);
                }
                animator.clear();
                clearInactiveEffects(layoutId, count);
            }
        } else if (state == 4) {
            // State 4 is the layout change started by animateLayoutChange; only the animation is
            // drawn until it ends and the grid resumes.
            long now = SystemClock.uptimeMillis();
            if (renderingEnabled) {
                drawAnimation(now);
            }
            if (now >= animEndTime) {
                animator.clear();
                state = 0;
                postStateChange(state, 0);
            }
        }
    }

    /**
     * animItems must have room for every entry the animator fills; update returns how many it
     * filled.
     */
    private void drawAnimation(long now) {
        ensureAnimItems();
        int count = animator.update(now, animItems);
        for (int i = 0; i < count; i++) {
            final Rect bounds = animItems[i].bounds;
            final Effect effect = animItems[i].effect;
            // Each rect goes to GL coordinates as in renderEffects: x stays, and y becomes
            // surfaceHeight minus top minus height.
            effect.setViewport(bounds.left, surfaceHeight - bounds.top - bounds.height(), bounds.width(), bounds.height());
            effect.draw();
        }
    }

    /**
     * Applies only with external textures while not paused. Every other visible effect is drawn
     * into a zero-sized viewport, so nothing of it shows.
     */
    private void clearInactiveEffects(final int layoutId, final int count) {
        if (!externalTexture) return;
        if (this.paused) return;
        // Effects are compared by id, so another slot holding the same id as the active effect is
        // also left undrawn here.
        final int activeEffectId = this.animatedEffect.getEffectId();
        
        int i;
        int effIdx;
        Effect effect;
        for (i = 0; i < count; i++) {
            effIdx = this.shiftIndex(layoutId, i);
            effect = this.effects[effIdx];
            if (effect.getEffectId() != activeEffectId) {
                effect.setViewport(0.0f, 0.0f, 0.0f, 0.0f);
                effect.draw();
            }
        }
    }

    /**
     * Each change becomes a StateChangeTask posted to handler, so it is delivered later on
     * handler's thread and not inside this call.
     */
    private void postStateChange(int state, int param) {
        handler.post(new StateChangeTask(this, state, param));
    }

    /**
     * The label texture has one row of labelHeight pixels per effect id from 0 to 17. Its width is
     * the longer side of editRects[1][0], so a label fits in either orientation. For example a
     * labelHeight of 30 gives 540 rows.
     */
    final void createLabelTexture() {
        // 18 matches the ids 0 to 17 in effectInfos and the range beginPress accepts.
        int numEffects = 18;
        final Resources res = this.context.getResources();
        labelHeight = res.getDimensionPixelSize(R.dimen.effect_name_size);

        final Rect rect = editRects[1][0];
        int texWidth = Math.max(rect.width(), rect.height());
        int texHeight = labelHeight * numEffects;
        
        boolean recreate = false;

        try {
            if (labelBuffer == null) {
                recreate = true;
            } else {
                int bufferSize = labelBuffer.capacity();
                // The buffer is kept only while its capacity is 4 bytes for each pixel of the new
                // size.
                recreate=bufferSize!=texWidth*texHeight*4;
            }

            // ByteBuffer.clear only resets position and limit; dropping the reference is what
            // frees the old buffer.
            if (recreate && labelBuffer != null) {
                labelBuffer.clear();
                labelBuffer = null;
            }

            if (labelBuffer == null) {
                // For example a 600-pixel width and 30-pixel rows give a 600x540 bitmap and a
                // 1,296,000-byte buffer.
                final Bitmap bitmap = Bitmap.createBitmap(texWidth, texHeight, Bitmap.Config.ARGB_8888);
                final Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(res.getColor(R.color.gl_label_bg_color));

                int textSize = res.getDimensionPixelSize(R.dimen.gl_label_text_size);

                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setTextSize(textSize);
                paint.setColor(res.getColor(R.color.gl_label_text_color));
                paint.setShadowLayer(res.getDimensionPixelSize(R.dimen.gl_label_text_shadow_size), 0.0f, 0.0f, res.getColor(R.color.gl_label_text_shadow_color));

                canvas.save();
                // The full height the font can take, ascent plus descent, both taken as positive.
                float textHeight = Math.abs(paint.ascent()) + Math.abs(paint.descent());
                float descent = paint.descent();

                EffectInfo effectInfo;
                for (int effIdx = 0; effIdx < numEffects; effIdx++) {
                    effectInfo = CameraRenderer.findEffectInfo(effIdx);
                    if (effectInfo != null) {
                        String label = StringMapper.getString(this.context, effectInfo.labelResId);
                        // Line breaks are removed so that every label fits on its single row.
                        label = label.replaceAll("\n", "");
                        paint.getTextBounds(label, 0, label.length(), this.textBounds);
                        // This centers the text vertically in its row. For example, row 40, text
                        // 30 and descent 6 put the baseline at 40 - 5 - 6 = 29.
                        canvas.drawText(label, (texWidth - this.textBounds.width()) / 2,
                                this.labelHeight - (this.labelHeight - textHeight) / 2.0f - descent, paint);
                    }
                    // The canvas moves down a row even when an id has no info, so row n always
                    // belongs to id n.
                    canvas.translate(0.0f, this.labelHeight);
                }

                canvas.restore();
                // The pixels go into a heap buffer and the bitmap is recycled, so only labelBuffer
                // keeps them for later uploads.
                labelBuffer = ByteBuffer.allocate(texWidth * texHeight * 4);
                bitmap.copyPixelsToBuffer(labelBuffer);
                bitmap.recycle();
            }

            //label generate.
            Effect.uploadEffectLabelTexture(labelBuffer.array(), texWidth, texHeight);
        } catch (OutOfMemoryError e) {
            // The label build is retried through GcTask one second later.
            Log.e("NemusCamera.CameraRenderer", "OutOfMemoryError on create label. Try it later.");
            this.handler.postDelayed(new GcTask(this), 1000L);
        }
    }

    /**
     * Each frame is built only while its field is null, which pairs with releaseEffects nulling
     * all three in onSurfaceChanged before this runs.
     */
    private void createHighlightEffects() {
        Resources res = context.getResources();
        if (selectHighlight == null) {
            selectHighlight = (HighlightEffect) createEffect(100);
            selectHighlight.setColor(res.getColor(R.color.select_color),
                    res.getDimensionPixelSize(R.dimen.selection_border_width));
        }
        if (dragHighlight == null) {
            dragHighlight = (HighlightEffect) createEffect(100);
            dragHighlight
                    .setColor(res.getColor(R.color.drag_highlight_color),
                            res.getDimensionPixelSize(R.dimen.selection_border_width));
        }
        if (neighborHighlight == null) {
            neighborHighlight = (HighlightEffect) createEffect(100);
            // The neighbor frame borrows the label background color and the label background
            // height as its border width.
            neighborHighlight.setColor(res.getColor(R.color.gl_label_bg_color),
                    res.getDimensionPixelSize(R.dimen.snd_label_bg_height));
        }
    }

    private void updateLabelData() {
        // Rotations 0 and 180 place labels across the cell width; 90 and 270 use the cell height.
        applyLabelData(this.rotation == 0 || this.rotation == 180);
    }

    /**
     * Passes the label row count (18), the horizontal start of the cell inside the label texture,
     * the label height relative to the cell and the cell's aspect ratio. For example, texture
     * width 600 and cell width 400 give 100 / 600 = 0.167; the halving is integer division.
     */
    private void applyLabelData(boolean horizontal) {
        Rect rect = editRects[1][0];
        // Same width rule as createLabelTexture, so the start fraction matches the texture that
        // was uploaded.
        int texWidth = Math.max(rect.width(), rect.height());
        rect = editRects[this.layoutIndex][0];
        // For example labelHeight 30 in a cell 300 pixels high gives 0.1, and a 400x300 cell gives
        // an aspect of 1.33.
        float scaleHeight = (float) this.labelHeight / rect.height();
        float bgWidth = (float) rect.width() / rect.height();
        if (horizontal) {//Orientation 0, 180 case.
            Effect.setLabelData(18, (float) ((texWidth - rect.width()) / 2) / texWidth, scaleHeight, bgWidth);
        } else {//Orientation 90, 270 case.
            Effect.setLabelData(18, (float) ((texWidth - rect.height()) / 2) / texWidth, scaleHeight, bgWidth);
        }
    }

    private void updateEffectOrientation() {
        updateLabelData();
        // While entering or leaving edit, every effect draws in normal mode.
        int m = animPhase == 1 || animPhase == 3 ? 
                0 :editMode;
        Effect[] effectArray = effects;
        for (Effect effect : effectArray) {
            // to state의 경우 모두 normal.
            effect.setEditMode(m);
        }
    }

    public void setRotation(int change) {
        this.rotation = change;
    }

    /**
     * Every slot must be non-null. Effects are released and set to mirror with external textures,
     * and flipped while paused.
     */
    void resetEffects() {
        Effect[] effectArray = effects;
        for (Effect effect : effectArray) {
            effect.release();
            effect.setMirrored(this.externalTexture);
            // The flipped state follows paused, so after setPaused(true) every slot is flipped,
            // and a surface change while running leaves none flipped.
            effect.setFlipped(paused);
        }
    }

    /**
     * Nulling the highlights makes createHighlightEffects build them again; renderEffects uses
     * them without checks, so they must be rebuilt before the next drawn frame.
     */
    public void releaseEffects() {
        resetEffects();
        if (selectHighlight != null) {
            selectHighlight.release();
            selectHighlight = null;
        }
        if (dragHighlight != null) {
            dragHighlight.release();
            dragHighlight = null;
        }
        if (neighborHighlight != null) {
            neighborHighlight.release();
            neighborHighlight = null;
        }
    }

    /**
     * Fresh static arrays are built on each call, so Rect arrays taken earlier no longer follow
     * size changes. Edit rects lose margin + 1 pixels at the bottom when margin is positive.
     */
    private void rebuildRects() {

        final int count = layoutSizes.length;
        activeRects = new Rect[count][];
        normalRects = new Rect[count][];
        editRects = new Rect[count][];
        int i;
        int m;
        int idx;
        for (i = 0; i < count; i++) {
            m = layoutSizes[i][0] * layoutSizes[i][1];
            activeRects[i] = new Rect[m];
            normalRects[i] = new Rect[m];
            editRects[i] = new Rect[m];
            for (idx = 0; idx < m; idx++) {
                activeRects[i][idx] =new Rect();
                normalRects[i][idx] =new Rect();
                editRects[i][idx] =new Rect();
            }
        }

        final LayoutConfig configs = LayoutConfig.getInstance(context.getResources());
        
        final Rect screenRect = new Rect(0, 0, surfaceWidth, surfaceHeight);
        Resources res;
        res=context.getResources();

        // For example bottomMargin 100 and a 40-pixel dimension give margin 60, so edit rects stop
        // 61 pixels above the bottom; a result of 0 or less keeps the full height.
        final int margin = bottomMargin
                - res.getDimensionPixelSize(R.dimen.bottom_name_final);
        Rect rect;
        rect=new Rect(screenRect);
        rect.bottom -= (margin > 0 ? margin + 1 : 0);

        // Edit sets use layout config ids 1, 3, 5 and 7 and active sets use 0, 2, 4 and 6, one for
        // each entry of layoutSizes.
        LayoutConfig.computeLayout(rect, configs.findLayout(1), editRects[0]);
        LayoutConfig.computeLayout(rect, configs.findLayout(3), editRects[1]);
        LayoutConfig.computeLayout(rect, configs.findLayout(5), editRects[2]);
        LayoutConfig.computeLayout(rect, configs.findLayout(7), editRects[3]);
        LayoutConfig.computeLayout(screenRect, configs.findLayout(0), activeRects[0]);
        LayoutConfig.computeLayout(screenRect, configs.findLayout(2), activeRects[1]);
        LayoutConfig.computeLayout(screenRect, configs.findLayout(4), activeRects[2]);
        LayoutConfig.computeLayout(screenRect, configs.findLayout(6), activeRects[3]);
        LayoutConfig.computeLayout(screenRect, configs.findLayout(0), normalRects[0]);

        // Only normal rects of layouts 1 to 3 leave room for the bottom bar, and normal layout 0
        // always uses the whole screen.
        if (this.reserveBottomBar) screenRect.bottom -= this.bottomMargin;

        LayoutConfig.computeLayout(screenRect, configs.findLayout(2), normalRects[1]);
        LayoutConfig.computeLayout(screenRect, configs.findLayout(4), normalRects[2]);
        LayoutConfig.computeLayout(screenRect, configs.findLayout(6), normalRects[3]);
        
        // savedRects keeps the active set so that selectRects(false) can restore it after normal
        // rects were chosen.
        savedRects=activeRects;
        // When fullScreen is set, the normal rects replace the active ones right after every
        // rebuild.
        if (this.fullScreen) {
            selectRects(true);
        }
    }

    private void selectRects(boolean normal) {
        if (normal) {
            activeRects = normalRects;
        } else {
            activeRects = savedRects;
        }
    }

    public int getState() {
        return this.state;
    }

    /**
     * Acts only outside the grid state, and does nothing during a zoom-out when animate is true.
     * With animate false it jumps straight to the grid; with animate true it animates back and
     * clears touches.
     */
    public void returnToGrid(boolean animate) {
        if (state != 0 && (state != 3 || !animate)) {
            if (!animate) {
                state = 0;
                postStateChange(state, 0);
            } else {
                // startStateTransition(3, 0) ignores the index and zooms animatedEffect back to
                // its own cell.
                startStateTransition(3, 0);
                // clearTouch runs on all nine slots, not only on the full-screen effect.
                for (Effect effect : effects)
                    effect.clearTouch();
            }
        }
    }

    /**
     * Both directions take 350 ms between the tapped cell and the full-screen rect. Any state
     * other than 1 zooms animatedEffect back to its cell.
     */
    private void startStateTransition(int newState, int newIndex) {
        state = newState;
        EffectState[] from,to;
        if (state == 1) {
            // newIndex is a cell, and shiftIndex turns it into the slot whose effect zooms in.
            animatedEffect = this.effects[shiftIndex(layoutIndex, newIndex)];
            animStartTime = SystemClock.uptimeMillis();
            animEndTime = animStartTime + 350;
            from = new EffectState[] { new EffectState() };
            from[0].effect = animatedEffect;
            from[0].bounds.set(activeRects[layoutIndex][newIndex]);
            to = new EffectState[] { new EffectState() };
            to[0].effect = animatedEffect;
            to[0].bounds.set(activeRects[0][0]);
            animator.startTransition(from, to, animStartTime, animEndTime);
            postStateChange(state,
                    animatedEffect == null ? -1 : this.animatedEffect.getEffectId());
        } else {
            // animatedEffect must still be held in effects here, or findEffectIndex throws.
            int effIdx = findEffectIndex(layoutIndex, this.animatedEffect);
            animStartTime = SystemClock.uptimeMillis();
            animEndTime = animStartTime + 350;
            
            from = new EffectState[] { new EffectState() };
            from[0].effect = this.animatedEffect;
            from[0].bounds.set(activeRects[0][0]);
            to = new EffectState[] { new EffectState() };
            to[0].effect=this.animatedEffect;
            to[0].bounds.set(activeRects[layoutIndex][effIdx]);
            this.animator.startTransition(from, to, this.animStartTime,this.animEndTime);
            postStateChange(state, 0);
        }
    }

    /**
     * In state 2 only the full-screen effect animates. In any state other than 0 or 2 the
     * animation is skipped and previewMode is set to its end value at once.
     */
    private void startZoomAnimation(boolean closing) {
        int count = state == 2 ? 1 : getLayoutEffectCount(layoutIndex);
        EffectState[] from = new EffectState[count];
        EffectState[] to = new EffectState[count];
        // In full screen from and to both start as the full-screen rect, so the inset below alone
        // creates the shrink or the growth.
        if (state == 2) {
            Effect effect = animatedEffect;
            from[0] = new EffectState();
            from[0].effect = effect;
            from[0].bounds.set(activeRects[0][0]);
            to[0] = new EffectState();
            to[0].effect = effect;
            to[0].bounds.set(activeRects[0][0]);
        } else {
            if (state != 0) {
                Log.d("NemusCamera.CameraRenderer", "Cancel camera switch animation. mState : "
                        + state);
                if (closing) {
                    previewMode = 2;
                    return;
                }
                previewMode = 0;
                return;
            }
            int i = 0;
            while (i < count) {
                Effect effect = effects[shiftIndex(layoutIndex, i)];
                from[i] = new EffectState();
                from[i].effect = effect;
                from[i].bounds.set(activeRects[layoutIndex][i]);
                to[i] = new EffectState();
                to[i].effect = effect;
                to[i].bounds.set(activeRects[layoutIndex][i]);
                i++;
            }
        }
        for (int i = 0; i < count; i++) {
            // Insetting by half the width and height collapses the rect to its center, for example
            // 400x300 to 0x0. Closing shrinks toward that center and opening grows from it, over
            // 700 ms.
            EffectState effectState = closing ? to[i] : from[i];
            if (effectState != null) {
                effectState.bounds.inset(effectState.bounds.width() / 2,
                        effectState.bounds.height() / 2);
            }
        }
        transitionStart = SystemClock.uptimeMillis();
        transitionEnd = transitionStart + 700;
        animator.startTransition(from, to, transitionStart, transitionEnd);
    }

    /**
     * The animation runs only while previewMode is idle.
     */
    public void setLayoutIndex(int sizeIndex, boolean anim) {
        // Every layout's rects already exist, so the new layout shows from the next frame with or
        // without animation.
        if (layoutIndex != sizeIndex) {
            int old= this.layoutIndex;
            this.layoutIndex = sizeIndex;
            if (anim && previewMode == 0)
                animateLayoutChange(old, this.layoutIndex);
        }
    }

    public void setEditMode(boolean edit, boolean anim) {
        setEditModeAnimated(edit, anim, false);
    }

    /**
     * cooking moves the selected cell toward the touch point during the enter animation and then
     * begins a drag.
     */
    public void setEditModeAnimated(boolean edit, boolean anim, boolean cooking) {
        if (anim) animateEditMode(edit, cooking);
        else {
            // Without animation the phase jumps straight to its settled value: 2 for editing, 0
            // for normal.
            animPhase = edit ? 2 : 0;
            editMode = edit ? 1 : 0;
            Effect.editModeStatusChange(edit);
        }
    }

    /**
     * Animates as many items as the smaller layout has cells. For example 3 to 1 moves 2 items,
     * either end being 2 moves 4, and either end being 0 moves 1.
     */
    private void animateLayoutChange(int from, int to) {
        int count = 1;
        if (from != 0 && to != 0) {
            if (from != 1 && to != 1) {
                if (from == 2 || to == 2) {
                    count = 4;
                } else {
                    count = getMaxEffectCount();
                }
            } else {
                count = 2;
            }
        }
        EffectState[] fromState = new EffectState[count];
        EffectState[] toState = new EffectState[count];
        Rect[] fromRect = activeRects[from];
        Rect[] toRect = activeRects[to];
        int i = 0;
        Effect effect;
        while (i < count) {
            fromState[i] = new EffectState();
            toState[i] = new EffectState();
            // From 3x3 to 2x2 the visible 2x2 slots 0, 1, 3 and 4 are walked so that each one
            // finds its own cell in both layouts.
            if (from == 3 && to == 2) {
                effect = effects[shiftIndex(to, i)];
                fromState[i].bounds.set(fromRect[findEffectIndex(from, effect)]);
                fromState[i].effect = effect;
                toState[i].bounds.set(toRect[findEffectIndex(to, effect)]);
                toState[i].effect = effect;
            } else {
                effect = effects[shiftIndex(from, i)];
                fromState[i].bounds.set(fromRect[i]);
                fromState[i].effect = effect;
                toState[i].bounds.set(toRect[findEffectIndex(to, effect)]);
                toState[i].effect = effect;
            }
            i++;
        }
        animStartTime = SystemClock.uptimeMillis();
        animEndTime = animStartTime + 300;
        animator.startTransition(fromState, toState, animStartTime, animEndTime);
        // State 4 blocks touch handling and edit animations, which act only in state 0 or 2, until
        // renderEffects returns to 0.
        state = 4;
        postStateChange(state, 0);
    }

    /**
     * Starts only in the grid state. Leaving edit while the enter animation still runs cancels
     * straight to phase 0 without animating.
     */
    private void animateEditMode(boolean edit, boolean cooking) {
        int selectIdx;
        int count;
        EffectState[] from;
        EffectState[] to;
        Effect effect;
        Rect[] fromRect;
        Rect[] toRect;
        int dx;
        int dy;
        
        if (state!=0) return ;

        selectIdx = -1 ;
        if (cooking) selectIdx = selectedIndex;
        // Entering from phase 0 goes to 1 and leaving from 2 goes to 3; other combinations keep
        // the current phase but still start the transition below.
        if (animPhase == 0 && edit) {
            animPhase = 1;
        } else if (animPhase == 2 && !edit) {
            this.animPhase = 3;
        } else if (animPhase == 1 && !edit) {
            animPhase = 0;
            editMode = 0;
            animator.clear();
            return;
        }
        editMode = edit ? 1 : 0;
        
        animStartTime = SystemClock.uptimeMillis();
        animEndTime = animStartTime + 350;
        count = getLayoutEffectCount(layoutIndex);
        from = new EffectState[count];
        to = new EffectState[count];
        // Entering moves every cell from its active rect to its edit rect, and leaving moves it
        // back.
        fromRect = edit ? activeRects[layoutIndex] : editRects[layoutIndex];
        toRect = edit ? editRects[layoutIndex] : activeRects[layoutIndex];

        for (int i = 0; i < count; ++i) {
            from[i] = new EffectState();
            to[i] = new EffectState();
            effect = effects[shiftIndex(layoutIndex, i)];
            from[i].effect = effect;
            to[i].effect = effect;
            from[i].bounds.set(fromRect[i]);
            to[i].bounds.set(toRect[i]);
            
            // When cooking, the selected cell ends centered on the touch-down point, and
            // pendingSwap starts a drag once phase 1 ends.
            if (selectIdx == i) {
                // For example a touch at (300, 200) on a cell centered at (250, 180) moves its end
                // rect by (50, 20).
                dx = (int) (touchDownX - toRect[i].centerX());
                dy = (int) (touchDownY - toRect[i].centerY());
                to[i].bounds.offset(dx, dy);
                this.pendingSwap = true;
            }
        }
        animator.startTransition(from, to, animStartTime, animEndTime);
        // The global edit flag changes when the animation starts, not when it ends.
        if (edit) Effect.editModeStatusChange(true);
        else Effect.editModeStatusChange(false);
    }

    /**
     * Resets the setting of the full-screen effect; in other states shakes are ignored.
     */
    public void onShakeDetected() {
        Log.d("NemusCamera.CameraRenderer", "shake detected");
        if (state == 2) {
            this.animatedEffect.clearSetting();
        }
    }

    /**
     * In the grid, a tap on the same cell as the touch-down zooms into it. A hold past the
     * long-press timeout hands this and later events to touchDelegate, which must be set.
     */
    void handleTouch(MotionEvent event) {
        Rect activeRect;
        int action;
        float deltaX;
        float deltaY;
        
        action = event.getAction();
        // Only the grid (0) and full screen (2) react; touches during states 1, 3 and 4 are
        // dropped.
        if (this.state ==0) {
            switch (action) {
            // The cases are MotionEvent's down, up, move and cancel. getAction is not masked, so
            // second-finger pointer actions fall to default.
            case 0:
                touchDownX = event.getRawX();
                touchDownY = event.getRawY();
                this.selectedIndex = this.findRectIndex(touchDownX, touchDownY);
                if (longPressTask == null) {
                    longPressTask = new LongPressTask(this);
                }
                longPressed=false;
                // The one LongPressTask is posted again on every touch-down; cancelLongPress
                // removes it on up, cancel or movement past the slop.
                this.handler.postDelayed(longPressTask, ViewConfiguration.getLongPressTimeout());
                break;
            case 1:
                if (!longPressed)  {
                    cancelLongPress() ;
                    // Touch-down uses raw screen coordinates, while this check uses view
                    // coordinates.
                    if (this.selectedIndex != -1 && this.selectedIndex == findRectIndex(event.getX(), event.getY())) {
                        startStateTransition(1, this.selectedIndex);
                    }
                }
                break;
            case 2:
                // Both ends use raw coordinates, so the slop test measures real finger movement.
                deltaX=event.getRawX()-touchDownX;
                deltaY=event.getRawY()-touchDownY;
                // Moving beyond the touch slop before the timeout cancels the long press.
                if (!longPressed && (Math.abs(deltaX)>touchSlop || Math.abs(deltaY)>touchSlop)) cancelLongPress();
                break;
            case 3:
                cancelLongPress() ;
                break;
            default:
                break;
            }

            // Once longPressed is set, every grid event, including this one, goes to
            // touchDelegate.
            if (longPressed) touchDelegate.onTouchAt(event);
        } else if (this.state ==2) {
            activeRect=activeRects[0][0];
            final int pointerCount = event.getPointerCount();
            final ArrayList<Integer> currentList = new ArrayList<Integer>();
            int i;
            int pointerId;
            for (i = 0; i < pointerCount; i++) {
                pointerId = event.getPointerId(i);
                // Fingers with other ids are ignored both for counting and for coordinates.
                if (pointerId == 0 || pointerId == 1) {
                    currentList.add(pointerId);
                }
            }

            // Only pointer ids 0 and 1 are tracked. The counts before and after this event decide
            // the action passed on: 0 down, 5 second finger down, 6 second finger up, 1 all up.
            final int previousMask = pointerIds.size();
            int currentMask = currentList.size();
            pointerIds.clear();
            Iterator<Integer> iterator = currentList.iterator();
            while (iterator.hasNext()) {
                pointerIds.add(iterator.next());
            }
            currentList.clear();

            // For example one tracked pointer before and two after gives 5; two before and one
            // after gives 6 unless the event is itself up or cancel; equal counts keep the event's
            // own action, such as 2 for a move.
            if (previousMask == 0) {
                if (currentMask == 1) {
                    action = 0;
                } else if (currentMask == 2) {
                    action = 5;
                }
            } else if (previousMask == 1) {
                if (currentMask == 0) {
                    action = 1;
                } else if (currentMask == 2) {
                    action = 5;
                }
            } else if (previousMask == 2) {
                if (currentMask == 0) {
                    action = 1;
                } else if (currentMask == 1) {
                    if (action != 1 && action != 3) {
                        action = 6;
                    }
                }
            }
            float width = activeRect.width();
            float height = activeRect.height();

            int count = pointerIds.size();
            int[] ids = new int[count];
            float[] touchData = new float[count * 2];
            float[] pixelData = new float[count * 2];

            if (count > 0) {
                for (i = 0; i < count; i++) {
                    ids[i] = pointerIds.get(i);
                    for (int j = 0; j < pointerCount; j++) {
                        if (event.getPointerId(j) == ids[i]) {
                            // Coordinates are relative to the full-screen rect and also normalized
                            // to it. For example left 0, width 800 and x 200 give 0.25.
                            float rawX = event.getX(j) - activeRect.left;
                            float rawY = event.getY(j) - activeRect.top;
                            touchData[i * 2] = rawX / width;
                            touchData[i * 2 + 1] = rawY / height;
                            pixelData[i * 2] = rawX;
                            pixelData[i * 2 + 1] = rawY;
                            break;
                        }
                    }
                }
            }
            // ids, touchData and pixelData are parallel: entry i is pointer ids[i], and floats 2i
            // and 2i + 1 hold its x and y.
            this.animatedEffect.setTouch(action, count, ids, touchData, pixelData);
            
        }
        
    }

    /**
     * Edit rects are hit-tested in phases 1, 2 and 4. Returns the first containing cell, or -1
     * when there is none.
     */
    private int findRectIndex(float x, float y) {
        Rect rect;
        Rect[] rects = activeRects[layoutIndex];
        if (this.state ==0 && (this.animPhase==2 || animPhase==1 || animPhase==4)) {
            rects = editRects[layoutIndex];
        }
        
        for (int i = 0, l = rects.length; i < l; i++) {
            rect = rects[i];
            // Coordinates are truncated to int, and Rect.contains excludes the right and bottom
            // edges, so a point on a shared edge belongs to the next cell.
            if (rect.contains((int)x, (int)y)) {
                return i;
            }
        }

        return -1;
    }
    
    public void setTouchY(int y) {
       this.touchY=y;
    }
    
    /**
     * Returns -1 when no cell contains the point; otherwise the result is an effect id, not a cell
     * or slot.
     */
    public int getEffectIdAt(float x, float y) {
        int effectId;
        int viewIdx = findRectIndex(x,y);
        Effect effect;
        if (viewIdx==-1) {
            effectId=-1;
        } else {
            effect=effects[shiftIndex(layoutIndex, viewIdx)];
            effectId=effect.getEffectId();
        }
        
        return effectId;
    }

    /**
     * Drops pressEffect, which must be set, onto the cell under (x, y). Returns the id it
     * replaced, or -1 when there is no cell or the ids match; when they match, pressEffect is
     * released.
     */
    public int replaceEffectAt(int selectedEffectId, float x, float y) {
        int viewIdx = findRectIndex(x,y);
        int selectedId;
        
        if (viewIdx==-1) {
            selectedId=-1;
        } else {
            Effect swapEffect;
            swapEffect=effects[shiftIndex(layoutIndex, viewIdx)];
            selectedId=swapEffect.getEffectId();
            
            if (selectedId != selectedEffectId) {
                int effectId = swapEffect.getEffectId();
                byte[] setting = swapEffect.getEffectSetting();
                boolean hasSetting = setting!=null && setting.length>0;
                // The outgoing effect's settings are stored before it leaves the grid.
                if (hasSetting) {
                    effectParams.delete(effectId);
                    effectParams.put(effectId, setting);
                } else effectParams.delete(effectId);

                Effect dropEffect=pressEffect;
                
                // The outgoing effect flies to a rect just past the right edge at touchY, shrunk
                // by a third on each side. For example a width of 90 ends 30 wide.
                Rect drop=new Rect();
                drop.left = surfaceWidth;
                drop.right = drop.left + this.context.getResources().getDimensionPixelSize(R.dimen.small_effect_width_final);
                drop.top = touchY;
                drop.bottom = drop.top + this.context.getResources().getDimensionPixelSize(R.dimen.small_effect_height_final);
                // For example surface width 800, touchY 200 and a 90x60 dimension give (800, 200,
                // 890, 260), inset to (830, 220, 860, 240).
                drop.inset(drop.width() / 3, drop.height() / 3);
                
                animStartTime = SystemClock.uptimeMillis();
                animEndTime = animStartTime + 300;
                int count = getLayoutEffectCount(layoutIndex);
                ArrayList fromStates = new ArrayList();
                ArrayList toStates = new ArrayList();
                // Still cells animate from and to their own edit rect, which keeps them visible
                // while phase 4 draws only animItems.
                for (int i = 0; i < count; i++) {
                    Effect effect = effects[shiftIndex(layoutIndex, i)];
                    if (effect != swapEffect) {
                        EffectState fromState = new EffectState();
                        EffectState toState = new EffectState();
                        fromState.effect = effect;
                        toState.effect = effect;
                        // Only edit rects are used, matching findRectIndex, which hit-tests edit
                        // rects in phases 1, 2 and 4.
                        fromState.bounds.set(editRects[layoutIndex][i]);
                        toState.bounds.set(editRects[layoutIndex][i]);
                        fromStates.add(fromState);
                        toStates.add(toState);
                    }
                }
                
                EffectState fromState = new EffectState();
                EffectState toState = new EffectState();
                fromState.effect = swapEffect;
                toState.effect = swapEffect;
                fromState.bounds.set(editRects[layoutIndex][viewIdx]);
                toState.bounds.set(drop);
                fromStates.add(fromState);
                toStates.add(toState);
                
                // The dropped effect starts as a first-cell-sized rect centered on the drag point.
                Rect pressRect=new Rect(editRects[layoutIndex][0]);
                // offsetTo sets the top-left, so half the cell size is subtracted from the drag
                // point; a 200x150 cell at point (500, 300) starts at (400, 225).
                pressRect.offsetTo(dragOffsetX-pressRect.width()/2, dragOffsetY-pressRect.height()/2);
                EffectState pressFrom = new EffectState();
                EffectState pressTo = new EffectState();
                pressFrom.effect = dropEffect;
                pressTo.effect = dropEffect;
                pressFrom.bounds.set(pressRect);
                pressTo.bounds.set(editRects[layoutIndex][viewIdx]);
                fromStates.add(pressFrom);
                toStates.add(pressTo);
                
                animPhase = 4;
                this.animator.startTransition((EffectState[])fromStates.toArray(new EffectState[0]), (EffectState[])toStates.toArray(new EffectState[0]),animStartTime, animEndTime);
                // An id not in the grid takes over the slot, and the old effect is passed to
                // EffectTask after twice the remaining animation time. An id already in the grid
                // swaps places instead.
                if (getEffectTextureFormat(selectedEffectId)==0) {
                    effects[shiftIndex(layoutIndex, viewIdx)]=dropEffect;
                    // For example 280 ms left on the animation delays the task by 560 ms.
                    handler.postDelayed(new EffectTask(this, swapEffect), (animEndTime-SystemClock.uptimeMillis())*2);
                } else {
                    // Here the pressed id is already in a slot, so the two slots holding the ids
                    // trade places and the press copy goes to EffectTask.
                    swapEffectIds(selectedEffectId, selectedId);
                    handler.postDelayed(new EffectTask(this, dropEffect), (animEndTime-SystemClock.uptimeMillis())*2);
                }
                // Cleared in both branches; the press effect now lives in a slot or goes to
                // EffectTask, so clearSelection will not release it.
                pressEffect=null;
            } else {
                pressEffect.release();
                pressEffect=null;
                selectedId=-1;
            }
        }
        return selectedId;
    }
    
    /**
     * Both ids must be in effects, or an index stays -1 and the access throws. With duplicate ids
     * the last match wins.
     */
    private void swapEffectIds(int from, int to) {
        int fromIdx;
        int toIdx;
        Effect fromEffect;
        Effect toEffect;
        
        if (from != to) {

            fromIdx=-1;
            toIdx=-1;
            
            for (int i=0,l=effects.length; i<l; i++) {
                if (effects[i].getEffectId() == from)  fromIdx=i;
                if (effects[i].getEffectId() == to)  toIdx=i;
            }
            
            fromEffect=effects[fromIdx];
            toEffect=effects[toIdx];
            effects[toIdx]=fromEffect;
            effects[fromIdx]=toEffect;
        }
       
    }
    
    /**
     * from and to are cell positions in the current layout. The slots are swapped after the
     * animation starts, since the animation holds the effect references. Drag and highlight state
     * is always cleared.
     */
    public void moveEffect(int from, int to) {
        Effect from_effect;
        Effect to_effect;

        int count;
        ArrayList fromState;
        ArrayList toState;
        EffectState effectState;
        EffectState targetState;
        EffectState dragState;
        EffectState dragTarget;
        //여기서 이펙트 교체 애니메이션 적용.
        if (from!=to) {
            from_effect= effects[this.shiftIndex(layoutIndex, from)];
            to_effect= effects[this.shiftIndex(layoutIndex, to)];

            animStartTime = SystemClock.uptimeMillis();
            animEndTime = animStartTime + 300;
            count = getLayoutEffectCount(layoutIndex);
            fromState = new ArrayList();
            toState = new ArrayList();
            
            for (int i = 0; i < count; i++) {
                Effect effect = effects[shiftIndex(layoutIndex, i)];
                // The two cells involved are left out of the still group; the effect in the target
                // cell slides into the source cell below.
                if (effect != from_effect && effect != to_effect) {
                    effectState = new EffectState();
                    targetState = new EffectState();
                    effectState.effect = effect;
                    targetState.effect = effect;
                    effectState.bounds.set(editRects[layoutIndex][i]);
                    targetState.bounds.set(editRects[layoutIndex][i]);
                    fromState.add(effectState);
                    toState.add(targetState);
                }
            }
            
            effectState = new EffectState();
            targetState = new EffectState();
            effectState.effect = to_effect;
            targetState.effect = to_effect;
            effectState.bounds.set(editRects[layoutIndex][to]);
            targetState.bounds.set(editRects[layoutIndex][from]);
            fromState.add(effectState);
            toState.add(targetState);

            Rect rect=new Rect(editRects[layoutIndex][from]);
            // The offset is added in screen coordinates, matching the subtraction on the GL side
            // in renderEffects, so the animation starts where the dragged effect was drawn.
            rect.offset(dragOffsetX, dragOffsetY);
            dragState = new EffectState();
            dragTarget = new EffectState();
            dragState.effect = from_effect;
            dragTarget.effect = from_effect;
            dragState.bounds.set(rect);
            dragTarget.bounds.set(editRects[layoutIndex][to]);
            fromState.add(dragState);
            toState.add(dragTarget);
            animPhase = 4;
            animator.startTransition((EffectState[])fromState.toArray(new EffectState[0]), (EffectState[])toState.toArray(new EffectState[0]), animStartTime, animEndTime);
            effects[shiftIndex(layoutIndex,from)]=to_effect;
            effects[shiftIndex(layoutIndex,to)]=from_effect;
        } else {// 동일한 위치일때 제자리 복귀.
            from_effect= effects[this.shiftIndex(layoutIndex, from)];
            
            animStartTime = SystemClock.uptimeMillis();
            animEndTime = animStartTime + 300;
            count = getLayoutEffectCount(layoutIndex);
            fromState = new ArrayList();
            toState = new ArrayList();
            for (int i = 0; i < count; i++) {
                Effect effect = effects[shiftIndex(layoutIndex, i)];
                if (effect != from_effect) {
                    effectState = new EffectState();
                    targetState = new EffectState();
                    effectState.effect = effect;
                    targetState.effect = effect;
                    effectState.bounds.set(editRects[layoutIndex][i]);
                    targetState.bounds.set(editRects[layoutIndex][i]);
                    fromState.add(effectState);
                    toState.add(targetState);
                }
            }
            
            // Dropped on its own cell, the dragged effect glides from where it was dragged back
            // home, and no slots change.
            Rect rect=new Rect(editRects[layoutIndex][from]);
            rect.offset(dragOffsetX, dragOffsetY);
            dragState = new EffectState();
            dragTarget = new EffectState();
            dragState.effect = from_effect;
            dragTarget.effect = from_effect;
            dragState.bounds.set(rect);
            dragTarget.bounds.set(editRects[layoutIndex][from]);
            fromState.add(dragState);
            toState.add(dragTarget);
            animPhase = 4;
            animator.startTransition((EffectState[])fromState.toArray(new EffectState[0]), (EffectState[])toState.toArray(new EffectState[0]), animStartTime, animEndTime);
        }
        
        selectedEffect=null;
        dragOffsetX=0;
        dragOffsetY=0;
        highlightIndex=-1;
    }

    /**
     * A negative index leaves the drag state unchanged.
     */
    public void beginDrag(int index, int offsetX, int offsetY) {
        if (index >= 0) {
            // index is a cell, turned into a slot by shiftIndex.
            this.selectedEffect = effects[shiftIndex(layoutIndex, index)];
            this.dragOffsetX = offsetX;
            this.dragOffsetY = offsetY;
        }
    }

    public void beginPress(final int effectId, int offsetX, int offsetY,
            int pWidth, int pHeight) {
        // Only ids 0 to 17 are accepted. The press effect is created once and reused until it is
        // released or placed.
        if (effectId>=0 && effectId < 18) {
            if (pressEffect==null) {
                pressEffect=createEffect(effectId);
                pressEffect.setMirrored(this.externalTexture);
                pressEffect.draw();
            }
            
            // Position and size are updated on every call, so repeated presses move the same press
            // effect.
            this.dragOffsetX = offsetX;
            this.dragOffsetY = offsetY;
            this.pressWidth = pWidth;
            this.pressHeight = pHeight;
        }
    }
    
    /**
     * Ends any drag or press and forgets the touched cell; the press effect is released here
     * because it was never placed in effects.
     */
    public void clearSelection() {
        if (pressEffect != null) {
            pressEffect.release();
            pressEffect=null;
        }
        this.selectedEffect=null;
        this.dragOffsetX=0;
        this.dragOffsetY=0;
        this.highlightIndex=-1;
        this.selectedIndex=-1;
    }

    public void setHighlightIndex(int index) {
        this.highlightIndex=index;
    }

    /**
     * Covers all nine slots in slot order, including slots the current layout hides.
     */
    public int[] getEffectIds() {
        int i;

        int[] result=new int[effects.length];
        for (i=0; i<result.length; i++) {
            result[i]=effects[i].getEffectId();
        }
        return result;
    }
    
    /**
     * flip aware 설정.
     */
    private void updateEffectStates(final boolean flip) {
        // Mirrors all slots and any dragged or pressed effect, including ones not in effects.
        for (Effect effect : effects) {
            if (effect != null) {
                effect.setHorizontalReverse(flip);
            }
        }
        if (selectedEffect!=null) selectedEffect.setHorizontalReverse(flip);
        if (pressEffect!=null) pressEffect.setHorizontalReverse(flip);
    }

    /**
     * Accepts text such as "3:0a0b0c0d,5:" and stores one byte array per id in effectParams. A
     * null or empty string only reapplies what is already stored.
     */
    public void loadEffectParams(String paramString) {
		if (paramString != null && paramString.length() > 0) {
			String[] userEffectParams = paramString.split(",");
			
			for (int i=0; i<userEffectParams.length; i++) {
                
                // Java's split drops trailing empty strings, so "5:" gives one element and takes
                // the delete branch below.
                String[] settingData = userEffectParams[i].split(":");
                // An id that is not a decimal number throws NumberFormatException, and parsing
                // stops at that entry.
                int effectId = Integer.parseInt(settingData[0]);
                
                if (settingData.length >= 2) {
                    // Hex is read in groups of 8 characters that yield 4 bytes each. Trailing
                    // characters that do not fill a group are ignored, so 12 characters yield 4
                    // bytes.
                    int l=settingData[1].length() / 8;
                    // For example 16 characters give l = 2 and an 8-byte array.
                    byte[] effectSetting = new byte[l * 8 / 2];
                    for (int j=0; j<l; j++) {
                        String s = settingData[1].substring(j*8, j*8+8);
                        for (int k=0; k<4; k++) {
                            // A pair that is not hex also throws NumberFormatException, and
                            // entries parsed earlier stay stored.
                            int val = Integer.parseInt(s.substring(k*2, (k+1)*2), 16);
                            // The bytes of each group are stored in reverse, so "0a0b0c0d" becomes
                            // 0d 0c 0b 0a. This mirrors the little-endian packing in
                            // serializeEffectParams.
                            effectSetting[j*8/2+(4-(k+1))] = (byte)val; 
                        }
                    }
                    effectParams.delete(effectId);
                    effectParams.put(effectId, effectSetting);
                } else effectParams.delete(effectId);
            }
		}
		// Stored settings are pushed into every current slot. Ids without an entry keep whatever
		// setting their effect already has.
		Effect[] arrayOfEffect;
        byte[] params;
        for (Effect effect : arrayOfEffect= effects) {
            params=effectParams.get(effect.getEffectId());
            if (params != null) effect.setSettingData(params);
        }
	}
	
    /**
     * Copies the settings of the visible cells only into effectParams. An empty setting is stored
     * as null so that it serializes as "id:" with no digits.
     */
    private void syncEffectParams() {
        int count = getLayoutEffectCount(layoutIndex);
        SparseArray<byte[]> syncData = new SparseArray<byte[]>(count);
        for (int i=0; i<count; i++) {
            Effect effect = effects[shiftIndex(layoutIndex, i)];
            byte[] params = effect.getEffectSetting();
            // An empty setting maps to null, so the put below replaces any older stored setting
            // for that id with null.
            if (params != null && params.length > 0) syncData.put(effect.getEffectId(), params);
            else syncData.put(effect.getEffectId(), null);
        }
        for (int i=0,l=syncData.size(); i<l; i++) {
            int effectId = syncData.keyAt(i);
            effectParams.delete(effectId);
            effectParams.put(effectId, syncData.get(effectId));
        }
    }

    /**
     * Writes "id:hex" entries joined by commas, in ascending id order as SparseArray keeps its
     * keys. loadEffectParams reads back the same form.
     */
    public String serializeEffectParams() {
        // The visible cells are copied in first, so hidden slots and ids that left the grid are
        // written with whatever setting was last stored for them.
        syncEffectParams();
        StringBuilder paramString = new StringBuilder();
        for (int i=0,l=effectParams.size(); i<l; i++) {
            int effectId = effectParams.keyAt(i);
            byte[] setting = effectParams.get(effectId);
            paramString.append(effectId);
            paramString.append(":");
            // An id whose setting is null is written as "id:" with no digits, and loading that
            // text deletes the stored setting.
            if (setting != null) {
                // Each group of four bytes is packed little-endian and printed as 8 hex digits.
                // For example bytes 0d 0c 0b 0a give 0x0a0b0c0d and the text "0a0b0c0d". Bytes
                // past the last full group of four are written as one more group, zero-padded.
                int len = setting.length / 4;
                int offset = setting.length % 4;
                for (int j=0; j < len; j++) {
                    int fixedVal = 0;
                    for (int k=0; k<4; k++) fixedVal |= (setting[j*4+k] & 0xFF) << (8 * k);
                    paramString.append(String.format("%08x", fixedVal));
                }
                int remainder = 0;
                if (offset > 0) {
                    // For example a 6-byte setting writes one full group, then bytes 4 and 5 as
                    // the low bytes of a second group, so 01 02 gives "00000201"; loading that
                    // back yields 8 bytes ending in two zeros.
                    for (int k=0; k < setting.length % 4; k++) remainder |= (setting[len*4+k] & 0xFF) << (8*k);
                    paramString.append(String.format("%08x", remainder));
                }
            }
            if (i < l-1) paramString.append(",");
        }
        return paramString.toString();
    }
    
    /**
     * removeCallbacks drops only a task that has not run yet, so a long press that already fired
     * stays in effect.
     */
    private void cancelLongPress() {
        if (longPressTask!=null) {
            this.handler.removeCallbacks(longPressTask);
        }
    }
}
