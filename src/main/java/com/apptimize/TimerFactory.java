/*
 * Gives out delayed runners on the shared scheduler and daemon timers, posts tasks wrapped in a
 * guard, and carries the two ids set at construction plus an event sink set later by register.
 */
package com.apptimize;

import java.util.Timer;
import java.util.concurrent.Executor;

// Makes the library's timers and holds the ids every stored container carries.
public class TimerFactory {
    private final String primaryId;
    private final String secondaryId;
    private EventSink sink;

    public TimerFactory(String primaryId, String secondaryId) {
        this.primaryId = primaryId;
        this.secondaryId = secondaryId;
    }

    public DelayedRunner schedule(BaseTask task) {
        return new DelayedRunner(ExecutorHolder.scheduler, task);
    }

    public DelayedRunner createRunner(BaseTask task) {
        // Same as schedule: each call wraps the task in a new runner on ExecutorHolder.scheduler.
        return schedule(task);
    }

    public Timer createTimer() {
        // A daemon timer, so its thread does not keep the JVM alive.
        return new Timer(true);
    }

    public void post(Executor executor, BaseTask task) {
        // The task is wrapped in a GuardedTask tagged with this class's simple name before the
        // executor sees it.
        executor.execute(new EventDispatcher.GuardedTask(TimerFactory.class.getSimpleName(), task));
    }

    public String getPrimaryId() {
        return primaryId;
    }

    public String getSecondaryId() {
        return secondaryId;
    }

    public void register(EventSink sink) {
        // Replaces any earlier sink, so the last call wins.
        this.sink = sink;
    }
}
