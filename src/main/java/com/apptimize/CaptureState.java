package com.apptimize;

import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

/**
 * Container for the state of a screen capture.
 */
public class CaptureState {
    public CaptureState(ScreenshotManager screenshotManager) {
        this.screenshotManager = screenshotManager;
        this.ready = false;
        this.scale = 1;
    }

    final ScreenshotManager screenshotManager;

    public ByteArrayOutputStream outputStream;
    public double scale;
    public Rect bounds;

    public boolean ready;
}
