package com.apptimize;

import java.util.Set;

class MetaDataUpdateTask extends DebugFlags {
    final EvaluationContext filterState;
    final TrackEvent newMetaData;
    final SessionState metaMetaDataManager;
    final Snapshot previousResultsV3;
    final ApptimizeCore core;

    final int sequenceNumber;
    final Container newMetaMetaData;
    final boolean variantsForcedShowHotfixes;
    final DebugFlags completionCallback;
    final Set variantsForced;

    MetaDataUpdateTask(ApptimizeCore core, SessionState sessionState, int i, Container container, TrackEvent config,
            Snapshot resultsV3, Set set,
            boolean b, EvaluationContext evaluationContext, DebugFlags debugFlags) {
        this.core = core;
        metaMetaDataManager = sessionState;
        sequenceNumber = i;
        newMetaMetaData = container;
        newMetaData = config;
        previousResultsV3 = resultsV3;
        variantsForced = set;
        variantsForcedShowHotfixes = b;
        filterState = evaluationContext;
        completionCallback = debugFlags;
    }

    @Override
    public void run() {
        Container c = metaMetaDataManager.getContainer();

        if (c == null || c.getConfig().getWeight() <= sequenceNumber
                || c.getAccountId() == null || !DeviceIds.getId().equals(c.getAccountId())) {
            metaMetaDataManager.setContainer(newMetaMetaData);
            ApptimizeCore.access$400(core, newMetaData, previousResultsV3, newMetaMetaData, variantsForced,
                    variantsForcedShowHotfixes, filterState.forSequence(sequenceNumber));
            if (completionCallback != null) {
                completionCallback.run();
            }
        }
    }
}
