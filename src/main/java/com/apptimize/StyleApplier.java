package com.apptimize;

import android.app.Activity;

/**
 * Activity callback for {@link StyleApplyRunnable}.
 *
 * Updates the config store and notifies the style listeners if the style version still matches.
 */
class StyleApplier extends NamedBase {
    final StyleApplyRunnable styleApplyRunnable;

    StyleApplier(StyleApplyRunnable runnable) {
        this.styleApplyRunnable = runnable;
    }

    @Override
    public void onActivity(Activity activity) {
        int guard = ViewTreeTracker.debugFlag;

        if (DeepEquals.safeEquals(styleApplyRunnable.tracker.configStore.getRevision(), styleApplyRunnable.styleVersion)) {
            styleApplyRunnable.tracker.configStore.setStyles(styleApplyRunnable.styles);

            for (StyleListener listener : styleApplyRunnable.tracker.getAllNodes()) {
                listener.applyConfig(styleApplyRunnable.tracker.configStore);
                if (guard != 0) {
                    break;
                }
            }
        }
    }
}
