package com.apptimize;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the settings that the engine hands to rule evaluation ({@link EvaluationContext#withSettings}):
 * URL templates by name. Nothing in the library fills it.
 */
class CacheSettings {
    private final Map<String, String> settings = new HashMap<>();

    Map<String, String> getSettings() {
        return settings;
    }
}
