/*
 * Independent static helpers: an assertion, a modal alert, display-rotation and camera-orientation
 * math, a timestamp, tiled and rotated bitmaps, a comma-separated int array format with its
 * parser, a media-store path lookup, and native pixel-copy entry points.
 * setCameraDisplayOrientation builds on rotationToDegrees, and rotateBitmap builds on
 * rotateBitmapMirrored.
 */
package com.prinedex.ncam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Surface;

import java.util.Calendar;
import java.util.Formatter;

public class Util {
    public static native void readPixelsToBitmapARGB8888Native(
            int x, int y, int width, int height, Bitmap bitmap, int rotation);

    public static void assertTrue(boolean cond) {
        if (!cond) {
            // Throws whether or not JVM assertions are enabled.
            throw new AssertionError();
        }
    }
    
    public static void showAlertDialog(Activity activity, String title, String message) {
        ExitOnClickListener l = new ExitOnClickListener(activity);
        // The dialog is not cancelable, so back or an outside tap won't close it; only the OK
        // button, which runs the listener built from the activity, does.
        new AlertDialog.Builder(activity)
                .setCancelable(false) // not cancelable
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(title)
                .setMessage(message)
                .setNeutralButton(android.R.string.ok, l)
                .show();
    }
    
    public static int getDisplayRotation(Activity activity) {
        final int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        return rotationToDegrees(rotation);
    }
    
    public static int rotationToDegrees(int rotation) {
        int degrees = 0;
        // Maps the Surface.ROTATION_* constants to degrees; any other value falls through and
        // yields 0.
        switch (rotation) {
        case Surface.ROTATION_0:
            degrees = 0;
            break;
        case Surface.ROTATION_90:
            degrees = 90;
            break;
        case Surface.ROTATION_180:
            degrees = 180;
            break;
        case Surface.ROTATION_270:
            degrees = 270;
            break;
        }
        
        return degrees;
    }
    
    public static void setCameraDisplayOrientation(int rotation, int cameraId, Camera camera) {
        int degrees = rotationToDegrees(rotation);
        
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ) {
            try {
                android.hardware.Camera.CameraInfo info =
                        new android.hardware.Camera.CameraInfo();
                Camera.getCameraInfo(cameraId, info);
                // Front camera example: sensor 270 with display 90 gives (360 - (360 % 360)) % 360
                // = 0, where the outer modulo turns 360 into 0.
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    degrees = (360 - ((info.orientation + degrees) % 360)) % 360;
                } else {  // back-facing
                    // Back camera: sensor minus display, kept non-negative by adding 360; for
                    // example, sensor 90 with display 270 gives (90 - 270 + 360) % 360 = 180.
                    degrees = (info.orientation - degrees + 360) % 360;
                }
            } catch ( NoClassDefFoundError e ) {
                Log.d("Util", "framework version is " + Build.VERSION.SDK_INT + ", but don't support Camera.CameraInfo class.");
                // Without CameraInfo, a sensor orientation of 90 is assumed, the same as in the
                // pre-Gingerbread branch.
                degrees = (90 - degrees + 360) % 360;
            }
        } else {
            degrees = (90 - degrees + 360) % 360;
        }

        // A failure to set the orientation is logged and swallowed, so callers get no error.
        try {
            camera.setDisplayOrientation(degrees);
        } catch (RuntimeException e) {
            Log.w("Util", "camera setDisplayOrientation() failed", e);
        }
    }
    
    public static native void makeGray565BitmapFromGrayDataNative(int sampling, int width,
    		int height, Bitmap bitmap, int srcWidth, int srcHeight, byte[] grayData );
    
    public static String getTimestamp() {
        Calendar c = Calendar.getInstance();
        
        int year    = c.get(Calendar.YEAR);
        int month   = c.get(Calendar.MONTH) + 1;
        int day     = c.get(Calendar.DAY_OF_MONTH);
        
        int hour    = c.get(Calendar.HOUR_OF_DAY);
        int minute  = c.get(Calendar.MINUTE);
        int second  = c.get(Calendar.SECOND);
        
        Formatter f = new Formatter();
        // Gives the year, then two-digit month and day, a dash, then two-digit hour, minute and
        // second in local time; Calendar.MONTH is zero-based, hence the + 1.
        return f.format("%d%02d%02d-%02d%02d%02d", year, month, day, hour, minute, second).toString();
    }
    
    public static Drawable createTiledDrawable(Resources resources,
            int iconResId, int width, int height) {
        Drawable icon = resources.getDrawable(iconResId);
        int iconWidth = icon.getIntrinsicWidth();
        int iconHeight = icon.getIntrinsicHeight();
        icon.setBounds(0, 0, iconWidth, iconHeight);
        Bitmap buffer = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(buffer);
        // One extra row and column cover the remainder: width 100 with a 30 px icon draws 100 / 30
        // + 1 = 4 tiles, and the bitmap clips the last. A zero intrinsic size would divide by
        // zero.
        for ( int y = 0; y < height / iconHeight + 1; ++y ) {
            tempCanvas.save();
            tempCanvas.translate(0, y * iconHeight);
            for ( int x = 0; x < width / iconWidth + 1; ++x ) {
                icon.draw(tempCanvas);
                tempCanvas.translate(iconWidth, 0);
            }
            
            tempCanvas.restore();
        }
        
        return new BitmapDrawable(resources, buffer);
    }
    
    public static Bitmap rotateBitmapMirrored(Bitmap bitmap, int degrees, boolean mirror) {
        // A zero angle returns the input unchanged, even when mirror is true.
        if ( degrees == 0 ) return bitmap;
        if ( bitmap == null ) return bitmap;
        
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        if ( mirror ) {
            // Flipping x about 0 moves the image to negative x, so it is shifted right by the
            // rotated width: the width at 0 or 180 degrees, the height at 90 or 270.
            matrix.postScale(-1, 1);
            
            // Maps -90 to 270; any angle that does not normalize to a right angle, such as 45 or
            // -450, throws.
            int n_degrees = (degrees + 360) % 360;
            switch (n_degrees) {
            case 0:
            case 180:
                matrix.postTranslate(bitmap.getWidth(), 0);
                break;
            case 90:
            case 270:
                matrix.postTranslate(bitmap.getHeight(), 0);
                break;
                
            default:
                throw new IllegalArgumentException("Invalid degrees=" + n_degrees);
            }
        }
        try {
            Bitmap cropped = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
            // createBitmap can return the same object; the input is recycled only when a new
            // bitmap is made, so callers must not use the argument afterward.
            if (bitmap != cropped) {
                bitmap.recycle();
                bitmap = cropped;
            }
        } catch (OutOfMemoryError ex) {
            // We have no memory to rotate. Return the original bitmap.
        }
        
        return bitmap;
    }
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
    	return Util.rotateBitmapMirrored(bitmap, degrees, false);
    }
    
    /**
     * Note that intArrayToString() must be paired with parseIntArray().
     */
    public static String intArrayToString(int[] ia) {
        StringBuilder sb = new StringBuilder();
        // Always writes CameraRenderer.getMaxEffectCount() values whatever ia.length is. A shorter array
        // throws ArrayIndexOutOfBoundsException.
        int max = CameraRenderer.getMaxEffectCount();
        for ( int i = 0 ; i < max; ++i ) {
            sb.append(ia[i]);
            if ( i < max - 1 ) {
                sb.append(",");
            }
        }
        return sb.toString();
    }
    /**
     * Note that parseIntArray() must be paired with intArrayToString().
     */
    public static void parseIntArray(String string, int[] dest) {
        // A null string leaves dest untouched. Tokens fill dest from index 0, so fewer tokens
        // leave later slots as they were. More tokens than dest holds throw
        // ArrayIndexOutOfBoundsException, and a non-numeric token throws NumberFormatException.
        if ( string == null ) return;
        String[] tokens = string.split(",");
        for ( int i = 0; i < tokens.length; ++i ) {
            dest[i] = Integer.parseInt(tokens[i]);
        }
    }
    
    public static String getFilePathFromUri( android.content.Context context, android.net.Uri uri ) {
    	String filePath = null;
    	String[] proj = { MediaStore.Images.Media.DATA };

    	// Returns null when the query yields no cursor or no row.
    	Cursor cursor = context.getContentResolver().query( uri, proj, null, null, null);
    	if ( cursor != null ) {
    		try {
    			int column_index = cursor
    					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
    			if (cursor.moveToFirst())
    				filePath = cursor.getString(column_index);
    		} finally {
    			cursor.close();
    		}
    	}

    	return filePath;
    }
    
}
