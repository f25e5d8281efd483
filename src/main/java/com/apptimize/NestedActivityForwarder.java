/*
 * Activity callback that reaches through a ListenerCallbacks object and reads its listener field
 * at each call before passing the activity on.
 */
package com.apptimize;

import android.app.Activity;

class NestedActivityForwarder extends NamedBase {
    final ListenerCallbacks outer;

    NestedActivityForwarder(ListenerCallbacks outer) {
        this.outer = outer;
    }

    @Override
    public void onActivity(Activity activity) {
        outer.listener.handleActivity(activity);
    }
}
