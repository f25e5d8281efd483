/*
 * Reads a string variable's value by running a ReadStringVarTask through TaskRunner.runAndWait and
 * returning what the task leaves in a shared reference.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class StringVarValue extends Debug<String> {
    final String defaultValue;
    final String varName;
    final ApptimizeOptions options;

    StringVarValue(String defaultValue, String varName, ApptimizeOptions options) {
        this.defaultValue = defaultValue;
        this.varName = varName;
        this.options = options;
    }

    @Override
    public String getValue() {
        // The reference starts at defaultValue, so if the task doesn't overwrite it before
        // runAndWait returns, the default is returned.
        final AtomicReference<String> ref = new AtomicReference<>(defaultValue);
        TaskRunner.runAndWait(new ReadStringVarTask(this, ref));
        return ref.get();
    }
}
