/*
 * Checked exception that wraps a camera failure cause, with an optional message.
 */
package com.prinedex.ncam;

public class CameraException extends Exception {
    public CameraException(Throwable throwable) {
        super(throwable);
    }

    public CameraException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
