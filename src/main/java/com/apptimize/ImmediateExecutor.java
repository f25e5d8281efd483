package com.apptimize;

public class ImmediateExecutor implements Subscriber {
    @Override
    public void load(BaseEvent evt, Settings onStart) {
        onStart.run();
    }

    @Override
    public void loadBitmaps(BaseEvent evt, Settings onStop) {
        onStop.run();
    }
}
