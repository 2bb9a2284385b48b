/*
 * Scaling modes for displayed content, each tagged with an integer value.
 */
package com.prinedex.tiffany.widget;

public enum ScaleMode {

    FIT_XY(1),

    CENTER(5),

    CENTER_CROP(6),

    CENTER_INSIDE(7);

    final int value;

    ScaleMode(int value) {
        this.value = value;
    }

}
