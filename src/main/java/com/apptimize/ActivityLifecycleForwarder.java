package com.apptimize;

import android.app.Activity;

/**
 * Forwards app foreground, background, and activity lifecycle events to a delegate,
 * unless {@link ProcessGuard#isActive()} is true.
 */
class ActivityLifecycleForwarder implements ActivityListener
{

    private final ProcessGuard checker;
    private final ActivityListener delegate;

    /**
     * Creates a new forwarder for app foreground, background, and activity lifecycle events.
     *
     * @param checker  Checked before forwarding the events to the delegate.
     *                 isActive() must return false before the forward will occur.
     * @param delegate The delegate to which the events will be forwarded.
     */
    public ActivityLifecycleForwarder(ProcessGuard checker, ActivityListener delegate)
    {
        this.checker = checker;
        this.delegate = delegate;
    }

    @Override
    public void onApplicationResumed()
    {
        if (checker == null || !checker.isActive())
        {
            delegate.onApplicationResumed();
            if (checker != null && checker.isActive())
            {
                Reporter.report();
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity)
    {
        if (checker == null || !checker.isActive())
        {
            delegate.onActivityStarted(activity);
            if (checker != null && checker.isActive())
            {
                Reporter.report();
            }
        }       
    }

    @Override
    public void onActivityStopped(Activity activity)
    {
        if (checker == null || !checker.isActive())
        {
            delegate.onActivityStopped(activity);
            if (checker != null && checker.isActive())
            {
                Reporter.report();
            }
        }
    }
}
