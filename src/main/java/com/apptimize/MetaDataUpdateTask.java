/*
 * Applies a new container and config to the core when the stored container is missing or stale,
 * then runs an optional completion callback. When the guard in run fails, no state changes and the
 * callback is not run.
 */
package com.apptimize;

import java.util.Set;

class MetaDataUpdateTask extends BaseTask {
    final EvaluationContext filterState;
    final TrackEvent newMetaData;
    final SessionState metaMetaDataManager;
    final Snapshot previousResultsV3;
    final ApptimizeCore core;

    final int sequenceNumber;
    final Container newMetaMetaData;
    final boolean variantsForcedShowHotfixes;
    final BaseTask completionCallback;
    final Set variantsForced;

    MetaDataUpdateTask(ApptimizeCore core, SessionState sessionState, int sequenceNumber, Container container, TrackEvent config,
            Snapshot resultsV3, Set forcedVariants,
            boolean showHotfixes, EvaluationContext evaluationContext, BaseTask completionCallback) {
        this.core = core;
        metaMetaDataManager = sessionState;
        this.sequenceNumber = sequenceNumber;
        newMetaMetaData = container;
        newMetaData = config;
        previousResultsV3 = resultsV3;
        variantsForced = forcedVariants;
        variantsForcedShowHotfixes = showHotfixes;
        filterState = evaluationContext;
        this.completionCallback = completionCallback;
    }

    @Override
    public void run() {
        Container current = metaMetaDataManager.getContainer();

        // The update proceeds if any of these holds: no container is stored, its config weight is
        // at most sequenceNumber, its account id is null, or that id differs from
        // DeviceIds.getId(). For example, weight 5 with sequenceNumber 7 proceeds, while weight 8
        // with sequenceNumber 7 and a matching account id stops here.
        if (current == null || current.getConfig().getWeight() <= sequenceNumber
                || current.getAccountId() == null || !DeviceIds.getId().equals(current.getAccountId())) {
            // The new container is stored before callProcessUpdate runs, so the session state
            // already holds it during the update.
            metaMetaDataManager.setContainer(newMetaMetaData);
            ApptimizeCore.callProcessUpdate(core, newMetaData, previousResultsV3, newMetaMetaData, variantsForced,
                    variantsForcedShowHotfixes, filterState.forSequence(sequenceNumber));
            // The completion callback is optional; a null callback is simply skipped.
            if (completionCallback != null) {
                completionCallback.run();
            }
        }
    }
}
