/*
 * Immutable record of an effect's label resource, icon resource and hint bits, built only through
 * of because the constructor is private.
 */
package com.prinedex.ncam;

/**
 * Label, icon and hint flags of one effect, as listed in CameraRenderer.effectInfos. Each flag bit
 * (1, 2, 4, 8, 16) shows one hint indicator in the effect toast.
 */
public class EffectInfo {
    public final int labelResId;
    public final int iconResId;
    /**
     * Bits combine: 5 = 1 | 4 sets two bits and so two indicators.
     */
    public final int flags;

    private EffectInfo(int labelResId, int iconResId, int flags) {
        this.labelResId = labelResId;
        this.iconResId = iconResId;
        this.flags = flags;
    }

    public static EffectInfo of(int labelResId, int iconResId, int flags) {
        return new EffectInfo(labelResId, iconResId, flags);
    }
}
