/*
 * On process start, loads the localized strings first and then the native library. A static flag
 * records whether the load succeeded. A failed load is logged rather than rethrown, so callers
 * must check isLibraryLoaded before using native code.
 */
package com.prinedex.ncam;

import android.app.Application;
import android.util.Log;

import com.prinedex.l10n.StringMapper;

/**
 * {@link Application} class that initializes {@link StringMapper} and loads the native library.
 */
public class MainApplication extends Application {
    
    private static final String TAG = "NemusCamera.MainApplication";
    private static boolean libraryLoaded = false;

    @Override
    public void onCreate() {
        super.onCreate();
        StringMapper.load(this);
        
        // The static flag prevents a second load attempt if onCreate runs again in the same
        // process.
        if (!libraryLoaded) {
            try {
                System.loadLibrary("ncam");
                libraryLoaded = true;
            } catch (UnsatisfiedLinkError e) {
                Log.e(TAG, "UnsatisfiedLinkError while loading library.");
                e.printStackTrace();
            }
        }
    }
    
    public boolean isLibraryLoaded() {
        return libraryLoaded;
    }
    
}
