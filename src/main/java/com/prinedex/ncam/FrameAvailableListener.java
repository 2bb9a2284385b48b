package com.prinedex.ncam;

import android.graphics.SurfaceTexture;

class FrameAvailableListener implements SurfaceTexture.OnFrameAvailableListener
{
    final CameraRenderer owner;

    FrameAvailableListener(CameraRenderer renderer) {
        this.owner = renderer;
    }

    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Frames that arrive while the texture is stale are ignored.
        if (!owner.textureStale) {
            owner.frameReady = true;

            // pendingFrames counts down once per frame. The frame that brings it to zero calls
            // setPreviewClosing(false).
            if (owner.pendingFrames > 0) {
                owner.pendingFrames--;
                if (owner.pendingFrames == 0) {
                    owner.setPreviewClosing(false);
                }
            }
        }
    }
}
