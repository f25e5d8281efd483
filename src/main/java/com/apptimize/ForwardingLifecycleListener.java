package com.apptimize;

import android.app.Activity;

/**
 * Forwards application lifecycle events to another callback. The wrapper object filters events
 * before forwarding.
 */
class ForwardingLifecycleListener implements ActivityCallback {
    private final ActivityCallback delegate;
    private final ProcessGuard checker;

    /**
     * Initializes the listener with a lifecycle checker and a delegate to hand events off to.
     */
    public ForwardingLifecycleListener(ProcessGuard checker, ActivityCallback delegate) {
        this.checker = checker;
        this.delegate = delegate;
    }

    /**
     * Forwards the event unless the checker is active.
     */
    @Override
    public void onChange() {
        if (checker == null || !checker.isActive()) {
            delegate.onChange();

            // checked again after the delegate has run
            if (checker != null && checker.isActive()) {
                Reporter.report();
            }
        }
    }

    @Override
    public void onActivityChange(Activity current) {
        if (checker == null || !checker.isActive()) {
            delegate.onActivityChange(current);

            // checked again after the delegate has run
            if (checker != null && checker.isActive()) {
                Reporter.report();
            }
        }
    }

}
