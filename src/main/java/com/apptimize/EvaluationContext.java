/*
 * Bundles what rule evaluation reads: ids, the app's custom attributes, the accepted attributes,
 * settings, flag results, a timestamp and a sequence number. Each with method returns a copy that
 * differs in one field, so a context passed around is never changed in place. Copies share the
 * attributes, settings and flags objects and copy the custom attributes again.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

// The inputs of rule evaluation; immutable, each with* gives a changed copy.
class EvaluationContext {
    private final String appId;
    private final String userId;
    private final String customerId;
    private final Map<String, Object> customAttributes;
    private final Set<String> pilotTargets;
    private final String sessionId;
    private final long now;
    private int sequence;
    /**
     * Starts empty and is replaced only on copies, through withAttributes.
     */
    private Attributes attributes = new Attributes();
    private Object settings;
    /**
     * No flag results until withFlags supplies them.
     */
    private Map<String, Boolean> flags = Collections.emptyMap();

    EvaluationContext(String appId, String userId, String customerId, Map<String, Object> attributes,
                      Set<String> pilotTargets, String sessionId, long now, int sequence) {
        this.appId = appId;
        this.userId = userId;
        this.customerId = customerId;
        // The map is copied and wrapped, so later changes to the caller's map are not seen; null
        // becomes an empty map.
        this.customAttributes = attributes == null ? Collections.<String, Object>emptyMap()
                : Collections.unmodifiableMap(new HashMap<String, Object>(attributes));
        this.pilotTargets = pilotTargets;
        this.sessionId = sessionId;
        this.now = now;
        this.sequence = sequence;
    }

    private EvaluationContext copy() {
        // Going through the constructor copies the custom attributes again, while the pilot-target
        // set is shared as it is.
        EvaluationContext copy = new EvaluationContext(appId, userId, customerId, customAttributes, pilotTargets, sessionId, now, sequence);
        copy.attributes = attributes;
        copy.settings = settings;
        copy.flags = flags;
        return copy;
    }

    // Attributes the user rules accepted.
    Attributes getAttributes() {
        return attributes;
    }

    // Attributes the app set.
    Map<String, Object> getCustomAttributes() {
        return customAttributes;
    }

    // Results of the user rules evaluated so far.
    Map<String, Boolean> getFlags() {
        return flags;
    }

    // LOOKUP and context operands: the app's attributes by name.
    ValueResolver getValueResolver() {
        return new ValueResolver() {
            @Override
            public boolean has(String key) {
                return customAttributes.containsKey(key);
            }

            @Override
            public Object resolve(String key) {
                return customAttributes.get(key);
            }
        };
    }

    // The settings (CacheSettings) read as URL templates by name.
    Configuration getConfiguration() {
        // Settings that are not a Map, null included, give an empty template map.
        return new Configuration(settings instanceof Map ? (Map<?, ?>) settings : Collections.emptyMap());
    }

    Map<String, Object> getUrlParameters() {
        return customAttributes;
    }

    // The config's sequence number, sent with template URLs.
    int getTimestamp() {
        return sequence;
    }

    EvaluationContext withAttributes(Attributes attributes) {
        EvaluationContext copy = copy();
        copy.attributes = attributes;
        return copy;
    }

    EvaluationContext withSettings(Object settings) {
        EvaluationContext copy = copy();
        copy.settings = settings;
        return copy;
    }

    EvaluationContext withWeight(int weight) {
        // Same as forSequence: the weight replaces the sequence number that getTimestamp returns.
        return forSequence(weight);
    }

    EvaluationContext forSequence(int sequence) {
        EvaluationContext copy = copy();
        copy.sequence = sequence;
        return copy;
    }

    EvaluationContext withFlags(Map<String, Boolean> flags) {
        EvaluationContext copy = copy();
        // Flags are copied and frozen, so the caller's map can change afterwards; a null map fails
        // here with NullPointerException.
        copy.flags = Collections.unmodifiableMap(new HashMap<String, Boolean>(flags));
        return copy;
    }

    /**
     * A read-only holder for the URL templates taken from the settings map.
     */
    static class Configuration {
        private final Map<?, ?> urlTemplates;

        Configuration(Map<?, ?> urlTemplates) {
            this.urlTemplates = urlTemplates;
        }

        Map<?, ?> getUrlTemplates() {
            return urlTemplates;
        }
    }
}
