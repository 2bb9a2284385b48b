package com.prinedex.ncam;

/**
 * Declares five constants in order, IDLE first and COUNT last.
 */
enum CaptureState {
    IDLE,
    PREVIEW_WAIT,
    PREPROCESSING,
    TEXTURING,
    COUNT
}
