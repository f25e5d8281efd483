/*
 * Adapts a BaseTask to Runnable; run hands the task to EventDispatcher.dispatch under
 * AppUtils.TAG.
 */
package com.apptimize;

final class DispatchRunnable implements Runnable {

    final BaseTask runnable;

    DispatchRunnable(final BaseTask runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        EventDispatcher.dispatch(AppUtils.TAG, runnable);
    }

}
