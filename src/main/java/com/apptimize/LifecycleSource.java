/*
 * Contract for lifecycle sources: register activity listeners and dispatch messages.
 */
package com.apptimize;

import android.os.Message;

interface LifecycleSource {
    void addListener(ActivityListener listener);

    void dispatch(Message message);
}
