package com.apptimize;

final class ExecutionGuard {
    // overrides are kept only for setters called on the UI thread
    static boolean isPermitted() {
        return AppUtils.isMainThread();
    }
}
