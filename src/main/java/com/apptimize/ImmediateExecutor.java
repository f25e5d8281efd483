package com.apptimize;

public class ImmediateExecutor implements ImageCallback {
    @Override
    public void onStart(BaseEvent evt, DebugFlags onStart) {
        onStart.run();
    }

    @Override
    public void onStop(BaseEvent evt, DebugFlags onStop) {
        onStop.run();
    }
}
