/*
 * Holds the mutable state of one screen capture: the listener passed to the constructor, an output
 * stream, bounds, a scale that starts at 1 and a ready flag that starts false.
 */
package com.apptimize;

import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

/**
 * Container for the state of a screen capture.
 */
public class CaptureState {
    public CaptureState(Listener screenshotManager) {
        this.screenshotManager = screenshotManager;
        this.ready = false;
        this.scale = 1;
    }

    final Listener screenshotManager;

    public ByteArrayOutputStream outputStream;
    public double scale;
    public Rect bounds;

    public boolean ready;
}
