package com.apptimize;

import android.os.StrictMode;

/**
 * Thread policies for the hooks' own file work.
 */
class StrictModePolicies {
    // The current policy, also permitting disk reads and writes.
    static StrictMode.ThreadPolicy relaxed() {
        return new StrictMode.ThreadPolicy.Builder(StrictMode.getThreadPolicy()).permitDiskReads().permitDiskWrites().build();
    }
}
