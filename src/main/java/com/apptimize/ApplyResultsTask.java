/*
 * Bundles everything needed to apply results so the work can run later as a task. The constructor
 * sets every field once. run logs an info message, then hands the outer ApptimizeCore and all
 * stored values to ApptimizeCore.callApplyIfNewer. After that it runs the completion callback on
 * the same thread.
 */
package com.apptimize;

import java.util.Set;

class ApplyResultsTask extends BaseTask {
    final SessionState metaMetaDataManager;
    final BaseEvent metaData;
    final Snapshot resultsV3;
    final Container metaMetaData;
    final Set variantsForced;
    final boolean variantsForcedShowHotfixes;
    final EvaluationContext filterState;
    final BaseTask completionCallback;
    final ApptimizeCore outer;
    /**
     * Decoded once at class load and logged at the start of every run.
     */
    private static final String logMessage;

    // the message is stored XOR-encoded with a five-character key
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 34;
                    break;
                case 1:
                    key = 82;
                    break;
                case 2:
                    key = 48;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 107;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        logMessage = new String(chars).intern();
    }

    ApplyResultsTask(ApptimizeCore outer, SessionState metaMetaDataManager,
                     BaseEvent metaData, Snapshot results,
                     Container metaMetaData, Set variantsForced,
                     boolean variantsForcedShowHotfixes, EvaluationContext filterState, BaseTask completionCallback) {
        super();
        this.outer = outer;
        this.metaMetaDataManager = metaMetaDataManager;
        this.metaData = metaData;
        this.resultsV3 = results;
        this.metaMetaData = metaMetaData;
        this.variantsForced = variantsForced;
        this.variantsForcedShowHotfixes = variantsForcedShowHotfixes;
        this.filterState = filterState;
        this.completionCallback = completionCallback;
    }

    @Override
    public void run() {
        Logger.info(ApptimizeCore.CLASS_TAG, logMessage);
        // Whether anything gets applied is decided inside callApplyIfNewer; this task adds no
        // checks of its own before the call.
        ApptimizeCore.callApplyIfNewer(outer, metaMetaDataManager, metaData, resultsV3,
                metaMetaData, variantsForced, variantsForcedShowHotfixes, filterState);
        // The callback runs only after callApplyIfNewer returns normally. If that call throws, the
        // exception leaves run and the callback is skipped.
        completionCallback.run();
    }
}
