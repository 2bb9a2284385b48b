package com.prinedex.ncam;

import android.view.View;

class IdClickListener implements View.OnClickListener {
    final MainActivity activity;

    IdClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Forwards only the clicked view's id, so one instance can serve every panel item.
        this.activity.onCameraOptionSelected(v.getId());
    }
}
