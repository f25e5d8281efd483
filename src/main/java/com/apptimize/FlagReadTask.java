package com.apptimize;

import java.util.concurrent.atomic.AtomicBoolean;

// On the library thread: the flag is on when the user's enrolled values hold one of its name.
final class FlagReadTask extends BaseTask {
    final BooleanFlagReader reader;
    final AtomicBoolean result;

    FlagReadTask(BooleanFlagReader reader, AtomicBoolean result) {
        this.reader = reader;
        this.result = result;
    }

    @Override
    public void run() {
        Apptimize sdk = Apptimize.instance;
        ExperimentSnapshot snapshot = sdk == null ? null : sdk.hub.getExperimentSnapshot();
        result.set(snapshot != null && snapshot.getExperimentsByName()
                .containsKey(VariantDecoder.fullName(ApptimizeVar.STRING_TYPE, null, reader.name)));
    }
}
