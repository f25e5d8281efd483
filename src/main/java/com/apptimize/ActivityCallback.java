/*
 * Callback for a new current activity and for general changes.
 */
package com.apptimize;

import android.app.Activity;

public interface ActivityCallback {

    public void onActivityChange(Activity activity);
    public void onChange();

}
