/*
 * Routes tasks either to the UI thread of the currently attached Activity or to a background
 * TaskRunner. Items given to drainQueue run at once when the caller is already inside a dispatch
 * on the UI thread. Otherwise they are queued in a CurrentActivityQueue and drained by a runnable
 * posted through Activity.runOnUiThread. runSafely and drainFor record the running thread and a
 * resumed flag while they work and restore the earlier values afterwards, so nested calls unwind
 * correctly, and assertUiThread and assertResumed check that state. An activity must be attached
 * before queued items can be drained.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

public class ActivityDispatcher {
    static final String TAG;
    /**
     * Holds pending items; getActivity returns the attached activity, which drainQueue,
     * postToUiThread, drainFor and checkActivity compare against.
     */
    private final CurrentActivityQueue callbacks;
    private final TaskRunner handler;

    /**
     * Set by runSafely and drainFor for the length of their work and restored afterwards, so
     * outside a dispatch it holds whatever value was current before.
     */
    Thread uiThread;
    /**
     * Together with uiThread, drainQueue uses this to decide whether an item may run inline
     * instead of being queued.
     */
    private boolean resumed;
    private Activity currentActivity;

    public ActivityDispatcher() {
        callbacks = new CurrentActivityQueue(this, null);
        handler = new TaskRunner(ExecutorHolder.executor);
        uiThread = null;
        resumed = false;
        currentActivity = null;
    }

    private BaseTask wrapTask(final BaseTask task) {
        return new WrappedTask(this, task);
    }

    /**
     * On the main thread the task runs at once through runSafely, and the view.post fallback is
     * then reached only when RuntimeFlags.state is nonzero; from any other thread the task is
     * always posted.
     */
    public void runOnView(View view, final BaseTask task) {
        if (AppUtils.isMainThread()) {
            runSafely(task);
            if (RuntimeFlags.state == 0) {
                return;
            }
        }
        view.post(wrapTask(task));
    }

    public void postOnView(View view, final BaseTask task) {
        view.post(wrapTask(task));
    }

    /**
     * Synchronized, so two dispatches on this instance never overlap. Saving and restoring the
     * previous thread and flag in finally gives a nested call back the outer state even if the
     * task throws.
     */
    public synchronized void runSafely(BaseTask task) {
        Thread previousUiThread = uiThread;
        uiThread = Thread.currentThread();
        boolean previousResumed = resumed;
        resumed = true;
        try {
            EventDispatcher.runGuarded(TAG, task);
        } finally {
            uiThread = previousUiThread;
            resumed = previousResumed;
        }
    }

    public void runAsync(final BaseTask task) {
        enqueue(new EnqueuedTask(this, task));
    }

    public void runDeferred(final BaseTask task) {
        runAsync(new DeferredTask(this, task));
    }

    /**
     * Runs the item inline only when the current thread is the one recorded by an active runSafely
     * or drainFor, passing it the attached activity. The observer hooks bracket the call, and
     * onTaskEnd fires even if onActivity throws.
     */
    public void drainQueue(NamedBase item) {
        if (resumed && uiThread == Thread.currentThread()) {
            try {
                if (CoreState.taskObserver != null) CoreState.taskObserver.onTaskStart(item);
                item.onActivity(callbacks.getActivity());
            } finally {
                if (CoreState.taskObserver != null) CoreState.taskObserver.onTaskEnd();
            }
            if (RuntimeFlags.state == 0) {
                return;
            }
        }

        // Queue the item and drain the queue on the UI thread
        callbacks.add(item);
        // If no activity is attached, the item stays queued until attachActivity posts a drain.
        postToUiThread();
    }

    private void postToUiThread() {
        Activity current = callbacks.getActivity();
        if (current == null) {
            Logger.debug(TAG, messages[5]);
        } else {
            // The runnable carries the activity seen at this moment, so drainFor can tell whether
            // a different activity was attached before it ran.
            current.runOnUiThread(new DrainRunnable(this, current));
        }
    }

    /**
     * Ignores a drain that was scheduled for an activity that is no longer current. Otherwise it
     * sets the same dispatch state as runSafely plus currentActivity, so items that call
     * drainQueue run inline, and it restores all three fields in finally.
     */
    synchronized void drainFor(Activity activity) {
        int state = RuntimeFlags.state;
        if (callbacks.getActivity() != activity) {
            Logger.info(TAG, messages[0]);
            return;
        }

        Thread previousUiThread = uiThread;
        uiThread = Thread.currentThread();
        boolean previousResumed = resumed;
        resumed = true;
        Activity previousActivity = currentActivity;
        currentActivity = activity;

        try {
            NamedBase current = callbacks.poll(activity);
            do {
                if (current == null) {
                    return;
                }
                final NamedBase c = current;
                // Each item runs guarded inside a QueuedItemTask, and the queue is polled again
                // afterwards; a null poll ends the drain through the finally block.
                EventDispatcher.runGuarded(TAG, new QueuedItemTask(this, c, activity));
                current = callbacks.poll(activity);
            } while (state == 0);
        } finally {
            uiThread = previousUiThread;
            resumed = previousResumed;
            currentActivity = previousActivity;
        }
    }

    /**
     * Attaching posts a drain at once, so items queued while no activity was present start
     * running.
     */
    public void attachActivity(final Activity activity) {
        callbacks.attach(activity);
        postToUiThread();
    }

    public void detachActivity(final Activity activity) {
        callbacks.detach(activity);
    }

    public void enqueue(BaseTask block) {
        handler.submit(block);
    }

    /**
     * Does nothing unless BuildSwitches.strictThreadChecks is set; otherwise it throws
     * IllegalStateException when the caller is not the thread recorded by the current dispatch.
     */
    public void assertUiThread() {
        if (!BuildSwitches.strictThreadChecks) return;

        if (uiThread != Thread.currentThread()) {
            Logger.error(TAG, messages[1]);
            throw new IllegalStateException(messages[2]);
        }
    }

    public void checkActivity(Activity activity) {
        if (callbacks.getActivity() != activity) {
            Logger.error(TAG, messages[7]);
            throw new IllegalStateException(messages[6]);
        }
    }

    /**
     * Checks the thread first, then requires the resumed flag that runSafely or drainFor set.
     */
    public void assertResumed() {
        assertUiThread();

        if (!resumed) {
            Logger.error(TAG, messages[4]);
            throw new IllegalStateException(messages[3]);
        }
    }

    private static final String[] messages;

    static {
        // Decodes the XOR-obfuscated string table
        String[] encoded = {"", "", "", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        // Each character is XORed with one of five keys picked by its index modulo 5; for example,
        // index 7 uses the key in case 2.
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int length = chars.length;
            int index = 0;
            while (index < length) {
                int key;
                switch (index % 5) {
                    case 0: key = 57; break;
                    case 1: key = 2; break;
                    case 2: key = 112; break;
                    case 3: key = 15; break;
                    default: key = 26; break;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
            }
            decoded[n] = new String(chars).intern();
        }
        messages = decoded;
        // TAG is assigned in the same static block, after the message table.
        TAG = ActivityDispatcher.class.getSimpleName();
    }
}
