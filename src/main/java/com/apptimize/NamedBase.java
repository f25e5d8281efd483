/*
 * Base for named activity callbacks; the name is computed while fields initialize, before any
 * subclass constructor body runs.
 */
package com.apptimize;

import android.app.Activity;

public abstract class NamedBase {
    String name = NameResolver.nameOf(this);

    public String getName() {
        return name;
    }

    public abstract void onActivity(Activity activity);
}
