/*
 * Reads a boolean flag by running a FlagReadTask through TaskRunner; the task gets an
 * AtomicBoolean that starts false, and getValue returns its value once execute returns.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicBoolean;

final class BooleanFlagReader extends Debug<Boolean> {
    final String name;
    final ApptimizeOptions options;

    BooleanFlagReader(String name, ApptimizeOptions options) {
        this.name = name;
        this.options = options;
    }

    @Override
    public Boolean getValue() {
        final AtomicBoolean result = new AtomicBoolean(false);
        TaskRunner.execute(new FlagReadTask(this, result));
        return result.get();
    }
}
