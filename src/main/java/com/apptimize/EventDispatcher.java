package com.apptimize;

// Runs tasks guarded: a throwable is logged under the caller's tag and never escapes.
public class EventDispatcher {

    public static void runGuarded(String tag, BaseTask task) {
        dispatch(tag, task);
    }

    public static void dispatch(String tag, Runnable task) {
        try {
            task.run();
        } catch (Throwable t) {
            Logger.logException(tag, String.valueOf(t), t);
        }
    }

    // Runs a hooked call; on failure logs it and returns the fallback (or rethrows when asked).
    public static Object dispatch(String tag, Object fallback, PendingHookCall call, boolean rethrow) {
        try {
            return call.call();
        } catch (Throwable t) {
            Logger.logException(tag, String.valueOf(t), t);
            if (rethrow) {
                throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
            }
            return fallback;
        }
    }

    // Runs the task guarded on the callback pool.
    public static void post(String tag, BaseTask task) {
        ExecutorHolder.threadPool.execute(new GuardedTask(tag, task));
    }

    public static void post(Targets target, BaseTask task, String tag) {
        post(tag, task);
    }

    static final class GuardedTask extends BaseTask {
        final String tag;
        final BaseTask task;

        GuardedTask(String tag, BaseTask task) {
            this.tag = tag;
            this.task = task;
        }

        @Override
        public void run() {
            runGuarded(tag, task);
        }
    }
}
