/*
 * Attribute id arrays for obtaining styled attributes; an attribute's position in its array is its
 * index in the resulting TypedArray, so the order must not change.
 */
package com.prinedex.ncam;

/**
 * The attributes that InteractionHintItemView (itemIds) and the rotating buttons (buttonIds) read.
 */
public final class StyleableIds {
    public static final int[] itemIds = {
        R.attr.labelPadding, R.attr.icon,
        R.attr.label, R.attr.textSize,
        R.attr.textColor, R.attr.fontStyle
    };

    public static final int[] buttonIds = {
        R.attr.iconPosition, R.attr.iconMarginTop,
        R.attr.iconMarginBottom, R.attr.offsetX,
        R.attr.offsetY, R.attr.iconOn,
        R.attr.iconOff, R.attr.tint,
        R.attr.background, R.attr.src,
        R.attr.mask
    };
}
