/*
 * Posts message 15 to mainHandler on each click, so the picture is taken later in that handler and
 * not inside onClick.
 */
package com.prinedex.ncam;

import android.view.View;

/**
 * The shutter: MainHandler's message 15 takes the picture.
 */
class ShutterClickListener implements View.OnClickListener {
    final MainActivity activity;

    ShutterClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.mainHandler.sendEmptyMessage(15);
    }
}
