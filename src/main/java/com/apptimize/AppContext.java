package com.apptimize;

import android.content.Context;

// The app's context, storage and the SDK's enabled status.
public interface AppContext {
    Context getContext();

    Storage getStorage();

    CounterHolder status();
}
