package com.apptimize;

public class ImmediateExecutor implements Subscriber {
    @Override
    public void load(BaseEvent evt, Settings next) {
        next.run();
    }

    @Override
    public void loadBitmaps(BaseEvent evt, Settings next) {
        next.run();
    }
}
