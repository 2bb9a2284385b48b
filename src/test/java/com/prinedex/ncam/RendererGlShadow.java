/*
 * Overrides Robolectric's GLES20 shadow so that glGetString always returns an empty string, which
 * gives the renderer an extension list with no entries.
 */
package com.prinedex.ncam;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/**
 * The host's GL answers glGetString with null, where a device's GL names its extensions. This one
 * names none, so the renderer takes the YUV path as on a device without external textures.
 */
@Implements(GLES20.class)
public class RendererGlShadow extends ShadowGLES20 {
    @Implementation
    protected static String glGetString(int name) {
        return "";
    }
}
