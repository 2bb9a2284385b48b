/*
 * Stand-in for libncam, the app's native renderer, which cannot be had. Built with gcc for this
 * machine and loaded by tests only (System.load); a plain start never finds it, so the licence
 * check stays in force. It draws nothing.
 *
 * It has one JNI function for every native method of the Java tree. Most do nothing. It keeps
 * only what Java reads back: a prepared Effect gets a non-zero mNativeChunkPtr (an index into the
 * small table below, not an address, since Java holds it in an int), release sets it back to 0,
 * setSettingDataSizeNative sets mDataSize, and getEffectSettingNative returns the bytes last given
 * by setEffectSettingNative (0xFF, the end mark, before any were given or after clearSettingNative).
 * YUVHelper's JNIconvertRGBtoYUV converts for real: a Bitmap's pixels to NV21, as a camera preview
 * frame is laid out (integer BT.601).
 */
#include <jni.h>
#include <pthread.h>
#include <string.h>

#define MAX_CHUNKS 4096
#define SETTING_SIZE 16

struct chunk {
    int used;
    jbyte setting[SETTING_SIZE];
};

static struct chunk chunks[MAX_CHUNKS];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static struct chunk *find_chunk(jint handle)
{
    if (handle <= 0 || handle >= MAX_CHUNKS || !chunks[handle].used)
        return NULL;
    return &chunks[handle];
}

static void set_int_field(JNIEnv *env, jobject obj, const char *name, jint value)
{
    jclass cls = (*env)->GetObjectClass(env, obj);
    jfieldID fid = (*env)->GetFieldID(env, cls, name, "I");
    (*env)->SetIntField(env, obj, fid, value);
    (*env)->DeleteLocalRef(env, cls);
}

static jint get_int_field(JNIEnv *env, jobject obj, const char *name)
{
    jclass cls = (*env)->GetObjectClass(env, obj);
    jfieldID fid = (*env)->GetFieldID(env, cls, name, "I");
    jint value = (*env)->GetIntField(env, obj, fid);
    (*env)->DeleteLocalRef(env, cls);
    return value;
}

/* ---- Effect: per-effect state ---- */

JNIEXPORT void JNICALL Java_com_prinedex_ncam_Effect_onPrepareNative(JNIEnv *env, jobject obj,
        jint id, jboolean mirror, jboolean flip)
{
    jint handle = 0;
    pthread_mutex_lock(&lock);
    for (int i = 1; i < MAX_CHUNKS; i++) {
        if (!chunks[i].used) {
            chunks[i].used = 1;
            memset(chunks[i].setting, 0xFF, SETTING_SIZE);
            handle = i;
            break;
        }
    }
    pthread_mutex_unlock(&lock);
    set_int_field(env, obj, "mNativeChunkPtr", handle);
}

JNIEXPORT void JNICALL Java_com_prinedex_ncam_Effect_onReleaseNative(JNIEnv *env, jobject obj)
{
    jint handle = get_int_field(env, obj, "mNativeChunkPtr");
    pthread_mutex_lock(&lock);
    struct chunk *c = find_chunk(handle);
    if (c != NULL)
        c->used = 0;
    pthread_mutex_unlock(&lock);
    set_int_field(env, obj, "mNativeChunkPtr", 0);
}

JNIEXPORT void JNICALL Java_com_prinedex_ncam_Effect_setSettingDataSizeNative(JNIEnv *env,
        jobject obj, jint chunkPtr)
{
    set_int_field(env, obj, "mDataSize", SETTING_SIZE);
}

JNIEXPORT void JNICALL Java_com_prinedex_ncam_Effect_setEffectSettingNative(JNIEnv *env,
        jobject obj, jint chunkPtr, jbyteArray buffer)
{
    jsize len = (*env)->GetArrayLength(env, buffer);
    pthread_mutex_lock(&lock);
    struct chunk *c = find_chunk(chunkPtr);
    if (c != NULL)
        (*env)->GetByteArrayRegion(env, buffer, 0, len < SETTING_SIZE ? len : SETTING_SIZE,
                c->setting);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_prinedex_ncam_Effect_getEffectSettingNative(JNIEnv *env,
        jobject obj, jint chunkPtr, jbyteArray buffer)
{
    jsize len = (*env)->GetArrayLength(env, buffer);
    pthread_mutex_lock(&lock);
    struct chunk *c = find_chunk(chunkPtr);
    if (c != NULL)
        (*env)->SetByteArrayRegion(env, buffer, 0, len < SETTING_SIZE ? len : SETTING_SIZE,
                c->setting);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_prinedex_ncam_Effect_onDrawNative(JNIEnv *env, jobject obj,
        jint chunkPtr) {}
JNIEXPORT void JNICALL Java_com_prinedex_ncam_Effect_clearSettingNative(JNIEnv *env, jobject obj,
        jint chunkPtr)
{
    pthread_mutex_lock(&lock);
    struct chunk *c = find_chunk(chunkPtr);
    if (c != NULL)
        memset(c->setting, 0xFF, SETTING_SIZE);
    pthread_mutex_unlock(&lock);
}
JNIEXPORT void JNICALL Java_com_prinedex_ncam_Effect_clearTouchNative(JNIEnv *env, jobject obj,
        jint chunkPtr) {}
JNIEXPORT void JNICALL Java_com_prinedex_ncam_Effect_setTouchNative(JNIEnv *env, jobject obj,
        jint chunkPtr, jint action, jint pointerCount, jintArray ids, jfloatArray xs,
        jfloatArray ys) {}
JNIEXPORT void JNICALL Java_com_prinedex_ncam_Effect_setEditModeNative(JNIEnv *env, jobject obj,
        jint chunkPtr, jint editMode) {}
JNIEXPORT void JNICALL Java_com_prinedex_ncam_Effect_setHorizontalReverseNative(JNIEnv *env,
        jobject obj, jint chunkPtr, jboolean reverse) {}
JNIEXPORT void JNICALL Java_com_prinedex_ncam_Effect_setViewportNative(JNIEnv *env, jobject obj,
        jint chunkPtr, jfloat l, jfloat t, jfloat r, jfloat b) {}

/* ---- Effect: shared renderer state ---- */

JNIEXPORT void JNICALL Java_com_prinedex_ncam_Effect_setupTouchSlop(JNIEnv *env, jclass cls,
        jint slop) {}
JNIEXPORT void JNICALL Java_com_prinedex_ncam_Effect_onSurfaceChanged(JNIEnv *env, jclass cls,
        jint width, jint height) {}
JNIEXPORT void JNICALL Java_com_prinedex_ncam_Effect_setOrientation(JNIEnv *env, jclass cls,
        jint rotation) {}
JNIEXPORT void JNICALL Java_com_prinedex_ncam_Effect_setLabelData(JNIEnv *env, jclass cls,
        jint labelCount, jfloat xOffset, jfloat heightScale, jfloat aspectRatio) {}
JNIEXPORT void JNICALL Java_com_prinedex_ncam_Effect_uploadRGBATextureChunk(JNIEnv *env,
        jclass cls, jbyteArray chunk, jint w, jint h) {}
JNIEXPORT void JNICALL Java_com_prinedex_ncam_Effect_uploadYUVTexture(JNIEnv *env, jclass cls,
        jbyteArray y, jbyteArray u, jbyteArray v, jint w, jint h) {}
JNIEXPORT void JNICALL Java_com_prinedex_ncam_Effect_uploadYUVTextureChunk(JNIEnv *env,
        jclass cls, jbyteArray chunk, jint w, jint h) {}
JNIEXPORT void JNICALL Java_com_prinedex_ncam_Effect_uploadEffectLabelTexture(JNIEnv *env,
        jclass cls, jbyteArray chunk, jint w, jint h) {}
JNIEXPORT void JNICALL Java_com_prinedex_ncam_Effect_editModeStatusChange(JNIEnv *env,
        jclass cls, jboolean isEditMode) {}
JNIEXPORT void JNICALL Java_com_prinedex_ncam_Effect_changePreviewSize(JNIEnv *env, jclass cls,
        jint width, jint height) {}
JNIEXPORT void JNICALL Java_com_prinedex_ncam_Effect_changeSurfaceTextureTransformMatrix(
        JNIEnv *env, jclass cls, jfloatArray matrix) {}

/* ---- Effect subclasses: textures ---- */

JNIEXPORT void JNICALL Java_com_prinedex_ncam_HighlightEffect_setLine(JNIEnv *env, jobject obj,
        jint chunkPtr, jfloatArray rgba, jint lineWidth) {}
JNIEXPORT void JNICALL Java_com_prinedex_ncam_PatternHatchingEffect_createPatternTextureNative(
        JNIEnv *env, jclass cls, jint chunkPtr, jint textureWidth, jint textureHeight,
        jint channels, jint variantCount, jint textureId, jintArray pixels, jint layerCount) {}
JNIEXPORT void JNICALL Java_com_prinedex_ncam_PatternHatchingEffect_createPatternTextureBigNative(
        JNIEnv *env, jclass cls, jint chunkPtr, jint textureWidth, jint textureHeightOnePart,
        jint variantCount, jint textureId, jintArray pixels, jint layerCount) {}
JNIEXPORT void JNICALL Java_com_prinedex_ncam_PencilSketchEffect_createPencilTextureNative(
        JNIEnv *env, jclass cls, jint chunkPtr, jint textureWidth, jint textureHeight,
        jintArray pixels) {}
JNIEXPORT void JNICALL Java_com_prinedex_ncam_RainbowEffect_createSpectrumNative(JNIEnv *env,
        jclass cls, jint chunkPtr, jint width, jint height, jintArray pixels) {}
JNIEXPORT void JNICALL Java_com_prinedex_ncam_RetroEffect_createRetroNative(JNIEnv *env,
        jclass cls, jint chunkPtr, jintArray pixels, jint width, jint height) {}

/* ---- helpers ---- */

JNIEXPORT void JNICALL Java_com_prinedex_ncam_Util_readPixelsToBitmapARGB8888Native(JNIEnv *env,
        jclass cls, jint x, jint y, jint width, jint height, jobject bitmap, jint rotation) {}
JNIEXPORT void JNICALL Java_com_prinedex_ncam_Util_makeGray565BitmapFromGrayDataNative(
        JNIEnv *env, jclass cls, jint sampling, jint width, jint height, jobject bitmap,
        jint srcWidth, jint srcHeight, jbyteArray grayData) {}
JNIEXPORT void JNICALL Java_com_prinedex_ncam_YUVHelper_JNIgetDeinterleavedUVData(JNIEnv *env,
        jclass cls, jbyteArray srcData, jbyteArray uData, jbyteArray vData, jint dataWidth,
        jint dataHeight) {}

/* Bitmap -> NV21 (a camera preview frame): the Y plane, then V and U interleaved at half
 * resolution, with the integer BT.601 coefficients. Writes no more than yuvData holds. */
JNIEXPORT void JNICALL Java_com_prinedex_ncam_YUVHelper_JNIconvertRGBtoYUV(JNIEnv *env,
        jclass cls, jobject rgbData, jbyteArray yuvData)
{
    jclass bitmapClass = (*env)->GetObjectClass(env, rgbData);
    jint width = (*env)->CallIntMethod(env, rgbData,
            (*env)->GetMethodID(env, bitmapClass, "getWidth", "()I"));
    jint height = (*env)->CallIntMethod(env, rgbData,
            (*env)->GetMethodID(env, bitmapClass, "getHeight", "()I"));
    jintArray pixels = (*env)->NewIntArray(env, width * height);
    (*env)->CallVoidMethod(env, rgbData, (*env)->GetMethodID(env, bitmapClass, "getPixels",
            "([IIIIIII)V"), pixels, 0, width, 0, 0, width, height);
    (*env)->DeleteLocalRef(env, bitmapClass);
    if ((*env)->ExceptionCheck(env))
        return;
    jint *argb = (*env)->GetIntArrayElements(env, pixels, NULL);
    jsize size = (*env)->GetArrayLength(env, yuvData);
    jbyte *yuv = (*env)->GetByteArrayElements(env, yuvData, NULL);
    for (jint y = 0; y < height; y++) {
        for (jint x = 0; x < width; x++) {
            jint c = argb[y * width + x];
            int r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF;
            jsize i = y * width + x;
            if (i < size)
                yuv[i] = (jbyte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
            i = width * height + (y / 2) * width + x;
            if ((y & 1) == 0 && (x & 1) == 0 && i + 1 < size) {
                yuv[i] = (jbyte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                yuv[i + 1] = (jbyte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
            }
        }
    }
    (*env)->ReleaseByteArrayElements(env, yuvData, yuv, 0);
    (*env)->ReleaseIntArrayElements(env, pixels, argb, JNI_ABORT);
    (*env)->DeleteLocalRef(env, pixels);
}
JNIEXPORT void JNICALL Java_com_prinedex_ncam_FaceDetection_setFaceDetectionDataNative(
        JNIEnv *env, jclass cls, jint valid, jint width, jint height, jfloat midX, jfloat midY,
        jfloat eyeDist) {}
