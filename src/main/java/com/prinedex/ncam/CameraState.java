package com.prinedex.ncam;

// This enum represents the state of camera.
enum CameraState
{
    IDLE,
    PREVIEW_FAILED,
    PREVIEWING,
    /**
     * Set by CameraErrorListener when the media server dies.
     */
    MEDIA_SERVER_DIED
}
