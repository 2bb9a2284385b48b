/*
 * Sends the clicked camera option's view id to the activity, which decides what the option does.
 */
package com.prinedex.ncam;

import android.view.View;

class CameraOptionClickListener implements View.OnClickListener {
    final MainActivity activity;

    CameraOptionClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Forwards only the clicked view's id, so one instance can serve every panel item.
        this.activity.onCameraOptionSelected(v.getId());
    }
}
