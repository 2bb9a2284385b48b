package com.prinedex.ncam;

import android.view.MotionEvent;

public interface TouchCallback
{
    void onTouchAt(MotionEvent event);
    
    /**
     * Called from ReadyCallbackTask with the renderer's selectedIndex.
     */
    void onIndexChanged(int index);
}
