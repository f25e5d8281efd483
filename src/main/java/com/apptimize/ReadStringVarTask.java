package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

// On the library thread: the enrolled variant's value of the variable, if the snapshot has one.
final class ReadStringVarTask extends BaseTask {
    final StringVarValue reader;
    final AtomicReference<String> ref;

    ReadStringVarTask(StringVarValue reader, AtomicReference<String> ref) {
        this.reader = reader;
        this.ref = ref;
    }

    @Override
    public void run() {
        Apptimize sdk = Apptimize.instance;
        ExperimentSnapshot snapshot = sdk == null ? null : sdk.hub.getExperimentSnapshot();
        Object value = snapshot == null ? null : snapshot.getExperimentsByName().get(reader.varName);
        if (value instanceof StringValue) {
            ref.set(((StringValue) value).getValue());
        }
    }
}
