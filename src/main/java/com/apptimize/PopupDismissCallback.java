/*
 * On an activity callback, removes its popup key from the tracker's fragment cache and then
 * flushes the tracker, so the flush runs without that entry.
 */
package com.apptimize;

import android.app.Activity;

class PopupDismissCallback extends NamedBase {
    final ValueKey popup;
    final ViewTreeTracker viewTreeTracker;

    PopupDismissCallback(ViewTreeTracker viewTreeTracker, ValueKey popup) {
        this.viewTreeTracker = viewTreeTracker;
        this.popup = popup;
    }

    @Override
    public void onActivity(Activity activity) {
        viewTreeTracker.fragmentCache.removeKey(popup);
        viewTreeTracker.flush();
    }
}
