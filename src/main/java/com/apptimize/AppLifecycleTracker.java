/*
 * Application-level lifecycle source. It registers ActivityCallbacks on the Application, keeps
 * ActivityListener subscribers, and forwards Messages to a LifecycleDelegate when one exists.
 * getInstance builds it by running ManagerInitTask through TaskRunner.runBlocking and returns
 * whatever that task stored. When RuntimeHooks.canRun() is false, the callbacks stay registered
 * but no delegate is created, so dispatch does nothing. If an activity is already focused during
 * construction, an ActivityStarter for it is posted through TaskRunner.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

public class AppLifecycleTracker implements LifecycleSource {
    private static final String tag = AppLifecycleTracker.class.getSimpleName();
    List<ActivityListener> listeners = new CopyOnWriteArrayList<>();
    private LifecycleDelegate delegate;

    AppLifecycleTracker(Application app, ClassLoader classLoader) {
        ActivityCallbacks callback = new ActivityCallbacks(this);
        // Registration comes before the canRun check, so the callbacks stay active even when the
        // constructor returns early.
        app.registerActivityLifecycleCallbacks(callback);
        if (!RuntimeHooks.canRun()) {
            Logger.i(tag, String.format(messages[1]));
            return;
        }
        this.delegate = new LifecycleDelegate(classLoader);
        // The focus check comes first. findActivity may still return null, and that case is
        // checked before posting.
        if (!AppUtils.isActivityFocused(app)) {
            return;
        }
        Activity activity = AppUtils.findActivity(app);
        if (activity != null)
            TaskRunner.post(new ActivityStarter(this, callback, activity));
    }

    public static AppLifecycleTracker getInstance(Context context) {
        Context ctx = context.getApplicationContext();
        // A context whose application context is not an Application gets a warning and a null
        // result.
        if (!(ctx instanceof Application)) {
            Logger.w(tag, messages[0]);
            return null;
        }

        final AtomicReference<AppLifecycleTracker> out = new AtomicReference<AppLifecycleTracker>();
        // Blocks until the task finishes. The AtomicReference carries the value the task set back
        // to this thread, and that value is null if the task set nothing.
        TaskRunner.runBlocking(new ManagerInitTask(ctx, context, out));
        return out.get();
    }

    @Override
    public synchronized void addListener(ActivityListener listener) {
        this.listeners.add(listener);
    }

    @Override
    public void dispatch(Message message) {
        // The delegate is null when canRun was false, and then messages are dropped.
        if (this.delegate != null) {
            delegate.dispatch(message);
        }
    }

    /**
     * Slot 0 is the warning for a non-Application context, and slot 1 is logged when hooks cannot
     * run.
     */
    private static final String[] messages = {"", ""};
    // Decodes the XOR-obfuscated strings.
    static {
        // Five-key XOR pass indexed by position mod 5, storing the interned result in slot 0. The
        // loop below does the same for slot 1.
        char[] data = "".toCharArray();

        for (int i = 0, size = data.length; i < size; i++) {
            char c = data[i];
            switch (i % 5) {
                case  0:
                    c ^= 11;
                    break;
                case  1:
                    c ^= 35;
                    break;
                case  2:
                    c ^= 112;
                    break;
                case  3:
                    c ^= 56;
                    break;
                default:
                    c ^= 4;
                    break;
            }
            data[i] = c;
            if (size <= i + 1) {
                int index = 0;
                String str = new String(data);
                messages[index] = str.intern();
                break;
            }
        }

        char[] data1 = "".toCharArray();

        for (int i = 0, size = data1.length; i < size; i++) {
            char c = data1[i];
            switch (i % 5) {
                case  0:
                    c ^= 11;
                    break;
                case  1:
                    c ^= 35;
                    break;
                case  2:
                    c ^= 112;
                    break;
                case  3:
                    c ^= 56;
                    break;
                default:
                    c ^= 4;
                    break;
            }
            data1[i] = c;
            if (size <= i + 1) {
                int index = 1;
                String str = new String(data1);
                messages[index] = str.intern();
                break;
            }
        }

    }
}
