package com.prinedex.ncam;

/**
 * The palette's pending long-press task, which EffectPaletteLayer only cancels.
 */
interface PaletteRelayoutTask extends Runnable {
}
