/*
 * Callback interface for attaching to and detaching from a View, keyed by ValueKey.
 */
package com.apptimize;

import android.view.View;

public interface ViewListener {
    void attachTo(ValueKey key, View view);
    void detach(ValueKey key);
}
