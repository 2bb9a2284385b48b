package com.prinedex.ncam;

import android.view.MotionEvent;

public interface TouchCallback
{
    void onTouchAt(MotionEvent event);
    
    /**
     * Called from LongPressTask with the renderer's selectedIndex.
     */
    void onLongPress(int index);
}
