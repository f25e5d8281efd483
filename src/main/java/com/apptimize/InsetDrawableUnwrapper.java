package com.apptimize;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

/**
 * Helper for unwrapping the drawable contained by an InsetDrawable.
 */
class InsetDrawableUnwrapper {

    @SuppressLint("NewApi")
    public static Drawable unwrap(InsetDrawable toUnwrap) {
        return toUnwrap.getDrawable();
    }

}
