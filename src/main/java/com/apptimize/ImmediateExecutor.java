/*
 * Subscriber that runs the next task at once on the calling thread for both kinds of load,
 * ignoring the event.
 */
package com.apptimize;

public class ImmediateExecutor implements Subscriber {
    @Override
    public void load(BaseEvent evt, BaseTask next) {
        next.run();
    }

    @Override
    public void loadBitmaps(BaseEvent evt, BaseTask next) {
        next.run();
    }
}
