package com.apptimize;

class FlagAndRunTask extends DebugFlags {
    final DelayedRunner runner;

    FlagAndRunTask(DelayedRunner delayedRunner) {
        runner = delayedRunner;
    }

    @Override
    public void run() {
        synchronized (runner.lock) {
            runner.scheduled = true;
        }
        runner.settings.run();
    }
}
