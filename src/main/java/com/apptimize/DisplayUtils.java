package com.apptimize;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.view.Display;

/**
 * Retrieves the real size of a display.
 */
class DisplayUtils {

    @SuppressLint("NewApi")
    public static void getRealSize(Display display, Point pointToBeFilled) {
        display.getRealSize(pointToBeFilled);
    }
}
