/*
 * Task that carries a style version and a style list. When run, it passes a StyleApplier built
 * around itself to the dispatcher's drainQueue, and the applier reads those fields through this
 * task.
 */
package com.apptimize;

import java.util.List;

class StyleApplyRunnable extends BaseTask {
    final ViewTreeTracker tracker;
    final Integer styleVersion;
    final List styles;

    StyleApplyRunnable(ViewTreeTracker tracker, Integer styleVersion, List styles) {
        this.tracker = tracker;
        this.styleVersion = styleVersion;
        this.styles = styles;
    }

    @Override
    public void run() {
        this.tracker.dispatcher.drainQueue(new StyleApplier(this));
    }
}
