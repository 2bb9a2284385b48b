/*
 * Cycles a fixed set of frame buffers between the camera and renderer threads. It keeps one FIFO
 * list per CaptureState and moves a buffer on by one stage each time its current holder releases
 * it. configure must run before any stage holds buffers. getBuffer only peeks, so a buffer stays
 * in its stage until releaseBuffer moves it. Every method locks the queue, so a buffer never sits
 * in two stages at once.
 */
package com.prinedex.ncam;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * The frame buffers shared by the camera thread and the GL thread: one FIFO per CaptureState.
 * A buffer moves on to the next stage when released, IDLE -> PREVIEW_WAIT -> PREPROCESSING ->
 * TEXTURING -> IDLE.
 */
class CameraBufferQueue {
    /** Buffers made by configure: one with the camera, one waiting for the renderer, one spare. */
    private static final int BUFFER_COUNT = 3;

    private static CameraBufferQueue instance;

    private final ArrayList<LinkedList<FrameBuffers>> stages = new ArrayList<LinkedList<FrameBuffers>>();

    static synchronized CameraBufferQueue getInstance() {
        if (instance == null) {
            instance = new CameraBufferQueue();
        }
        return instance;
    }

    private CameraBufferQueue() {
        // Lists are made for ordinals 0 to COUNT - 1, so every real stage must be declared before
        // COUNT.
        for (int i = 0; i < CaptureState.COUNT.ordinal(); i++) {
            stages.add(new LinkedList<FrameBuffers>());
        }
    }

    /** Drops every buffer and fills the IDLE stage with new ones of these plane sizes. */
    synchronized void configure(int ySize, int uSize, int vSize) {
        for (LinkedList<FrameBuffers> stage : stages) {
            stage.clear();
        }
        for (int i = 0; i < BUFFER_COUNT; i++) {
            stages.get(CaptureState.IDLE.ordinal()).add(new FrameBuffers(ySize, uSize, vSize, 0, 0, 0));
        }
    }

    /** The head of the stage, left in place; null when the stage is empty. */
    synchronized FrameBuffers getBuffer(CaptureState stage) {
        return stages.get(stage.ordinal()).peek();
    }

    /** Moves the buffer from this stage to the tail of the next one. */
    synchronized void releaseBuffer(CaptureState stage, FrameBuffers buffers) {
        if (buffers != null && stages.get(stage.ordinal()).remove(buffers)) {
            // From the last stage the modulo wraps to ordinal 0; with four stages, for example,
            // ordinal 3 goes to 0. A buffer that is not in the given stage is left where it is.
            stages.get((stage.ordinal() + 1) % stages.size()).add(buffers);
        }
    }

    @Override
    public synchronized String toString() {
        StringBuilder sb = new StringBuilder();
        for (CaptureState state : CaptureState.values()) {
            if (state != CaptureState.COUNT) {
                sb.append(state).append(':').append(stages.get(state.ordinal()).size()).append(' ');
            }
        }
        return sb.toString().trim();
    }
}
