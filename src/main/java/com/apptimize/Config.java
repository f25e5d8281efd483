/*
 * Turns three enum settings into boolean switches, each true only for one constant; defaults()
 * makes all three false.
 */
package com.apptimize;

class Config {

    final boolean strictMode;
    final boolean verbose;
    final boolean enabled;

    public Config(Status status, Mode mode, Level level) {
        this.strictMode = status == Status.STRICT;
        this.verbose = mode == Mode.VERBOSE;
        this.enabled = level == Level.ENABLED;
    }

    public static Config defaults() {
        return new Config(Status.NORMAL, Mode.QUIET, Level.DISABLED);
    }
}
