package com.prinedex.ncam;

/**
 * Receives the new width and height after a size change.
 */
public interface SizeChangeListener {
        void onSizeChanged( int newWidth, int newHeight );
}
