package com.apptimize;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class DelayedRunner {
    private final ScheduledExecutorService executor;
    final BaseTask task;
    final Object lock = new Object();
    private ScheduledFuture<?> future;
    private boolean cancelled;
    boolean scheduled;

    DelayedRunner(ScheduledExecutorService executor, BaseTask task) {
        this.executor = executor;
        this.task = task;
    }

    public void scheduleNow() {
        scheduleAfter(0);
    }

    public void scheduleAfter(long delayMillis) {
        synchronized (lock) {
            if(cancelled) {
                return;
            }
            if(future != null) {
                // there's an existing task scheduled, check if this one wants it to execute sooner
                long futureDelay = future.getDelay(TimeUnit.MILLISECONDS);
                if(futureDelay <= delayMillis) {
                    if(scheduled) {
                        // the flag was set after the existing task was submitted, so submit another one
                        submitTask(delayMillis);
                    }
                    return;
                } else {
                    // the scheduled task is too late, cancel it and schedule our own task in its place
                    future.cancel(false);
                }
            }
            submitTask(delayMillis);
        }
    }

    public void rescheduleAfter(long delayMillis) {
        synchronized (lock) {
            if(cancelled) {
                return;
            }
            if(future != null) {
                // there's an existing task scheduled, check if it would execute sooner than requested
                long futureDelay = future.getDelay(TimeUnit.MILLISECONDS);
                if(futureDelay < delayMillis) {
                    future.cancel(false);
                    if(!Debug.enabled) {
                        submitTask(delayMillis);
                        return;
                    }
                }
                if(!scheduled) {
                    return;
                }
            }
            submitTask(delayMillis);
        }
    }

    public void cancel() {
        synchronized (lock) {
            cancelled = true;
            if(future != null) {
                future.cancel(false);
                future = null;
            }
        }
    }

    private void submitTask(long delayMillis) {
        scheduled = false;
        future = executor.schedule(new FlagAndRunTask(this), delayMillis, TimeUnit.MILLISECONDS);
    }
}
