/*
 * Receives application resumes and activity starts and stops.
 */
package com.apptimize;

import android.app.Activity;

interface ActivityListener {
    void onApplicationResumed();

    void onActivityStarted(Activity activity);

    void onActivityStopped(Activity activity);
}
