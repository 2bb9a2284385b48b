package com.prinedex.ncam;

/**
 * Raw integer resource ids. They do not follow any renumbering of the generated resources.
 */
public final class StyleableIds {
    public static final int[] itemIds = {
        2130771978, 2130771979,
        2130771980, 2130771981,
        2130771982, 2130771983
    };

    public static final int[] buttonIds = {
        2130771968, 2130771969,
        2130771970, 2130771971,
        2130771972, 2130771973,
        2130771974, 2130771975,
        2130771976, 2130771977,
        2130771984
    };
}
