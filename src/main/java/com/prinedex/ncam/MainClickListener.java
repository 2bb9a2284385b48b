/*
 * Click listener that asks MainActivity to show the last image; the clicked view itself is not
 * consulted.
 */
package com.prinedex.ncam;

import android.view.View;

/**
 * The thumbnail opens the last saved picture.
 */
class MainClickListener implements View.OnClickListener {
    final MainActivity activity;

    MainClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.viewLastImage();
    }
}
