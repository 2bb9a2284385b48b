package com.prinedex.ncam;

class ModeChangeRelay implements PalettePageChangeListener {
    final MainActivity activity;

    ModeChangeRelay(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageChanged(int page) {
        // Only page 1 counts as wide. Any other page, including 0 or negative values, queues
        // wide=false.
        boolean wide = page == 1;
        MainActivity activity = this.activity;
        activity.glView.queueEvent(new EditModeTask(this, wide));
        // onModeChanged(1) runs at once on this thread. Nothing here orders it against the queued
        // EditModeTask.
        if (wide) {
            this.activity.onModeChanged(1);
        }
    }
}
