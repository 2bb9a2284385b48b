/*
 * Callback interface with a single no-argument onFinish method.
 */
package com.prinedex.tiffany.widget;

public interface OnFinishListener {
    void onFinish();
}
