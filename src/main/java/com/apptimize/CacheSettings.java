package com.apptimize;

/**
 * Holds the settings that the engine hands to rule evaluation ({@link EvaluationContext#withSettings}).
 */
class CacheSettings {
    private volatile Object settings;

    Object getSettings() {
        return settings;
    }
}
