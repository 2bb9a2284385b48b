package com.prinedex.ncam;

class IndexEventRelay implements PaletteItemChangeListener {
    final MainActivity activity;

    IndexEventRelay(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * The index is handed to glView.queueEvent, so setLayoutIndex runs on glView's queue and not on
     * the calling thread.
     */
    @Override
    public void onItemChanged(int index) {
        MainActivity activity = this.activity;
        activity.glView.queueEvent(new LayoutIndexTask(this, index));
    }
}
