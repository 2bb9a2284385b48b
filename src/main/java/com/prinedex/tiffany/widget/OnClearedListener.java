/*
 * Callback that RemoveViewsRunnable fires once its pending views are removed.
 */
package com.prinedex.tiffany.widget;

public interface OnClearedListener {
    void onCleared();
}
