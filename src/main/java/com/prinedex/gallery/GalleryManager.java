/*
 * Keeps one process-wide list of bitmaps so they can be recycled later: decode and hold add to it,
 * free recycles and removes a single entry, and release recycles and clears them all. All list
 * access is synchronized on the instance, and a bitmap must not be drawn once free or release has
 * recycled it.
 */
package com.prinedex.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Holds the bitmaps that the crop and viewer screens decode, so that release (called when the
 * camera screen goes away) recycles whatever is still held.
 */
public class GalleryManager {

    private static GalleryManager instance;

    private final ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

    /**
     * The single instance is created on first use, and the lock stops two first callers from each
     * building one.
     */
    public static synchronized GalleryManager getInstance() {
        if (instance == null) {
            instance = new GalleryManager();
        }
        return instance;
    }

    /**
     * Decodes the picture at uri and holds it. Returns null when it cannot be read or decoded.
     */
    public Bitmap decode(Context context, Uri uri) {
        Bitmap bitmap = null;
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
        // Only a finished decode gets here, and hold skips null, so a stream that decodes to
        // nothing is never tracked.
        return hold(bitmap);
    }

    public synchronized Bitmap hold(Bitmap bitmap) {
        if (bitmap != null) {
            bitmaps.add(bitmap);
        }
        return bitmap;
    }

    /**
     * Recycles one held bitmap.
     */
    public synchronized void free(Bitmap bitmap) {
        // remove succeeds only for a bitmap still in the list, so an untracked or already freed
        // bitmap is never recycled a second time here.
        if (bitmap != null && bitmaps.remove(bitmap)) {
            bitmap.recycle();
        }
    }

    /**
     * Recycles every held bitmap.
     */
    public synchronized void release() {
        for (Bitmap bitmap : bitmaps) {
            bitmap.recycle();
        }
        bitmaps.clear();
    }
}
