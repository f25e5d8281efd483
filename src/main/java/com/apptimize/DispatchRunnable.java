package com.apptimize;

final class DispatchRunnable implements Runnable {

    final DebugFlags runnable;

    DispatchRunnable(final DebugFlags runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        EventDispatcher.dispatch(AppUtils.TAG, runnable);
    }

}
