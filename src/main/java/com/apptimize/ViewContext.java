/*
 * Finds a property binding for the view in the registry, saves the property's current value the
 * first time it is touched, then sets the new value.
 */
package com.apptimize;

import android.view.View;

import java.util.Map;

import org.json.JSONException;

// Applies resolved style values to one view, keeping each property's original value in the overrides.
public class ViewContext {
    private final ViewEventRegistry registry;
    private final View view;
    private final Map<Binding<?, ?, ?>, Object> overrides;

    public ViewContext(ViewEventRegistry registry, View view, Map<Binding<?, ?, ?>, Object> overrides) {
        this.registry = registry;
        this.view = view;
        this.overrides = overrides;
    }

    // false when the view has no such property
    boolean apply(String property, Object value) {
        Binding<?, ?, ?> binding = registry.findHandler(view, property);
        if (binding == null) {
            return false;
        }
        // Only the first value is saved, so applying twice still keeps the value from before any
        // change. The map is the one passed in by the caller.
        if (!overrides.containsKey(binding)) {
            try {
                // If reading fails, no original is saved, but the new value is still applied.
                overrides.put(binding, binding.getValue(view));
            } catch (JSONException | GuardException e) {
                Logger.debug(ViewNode.TAG, binding.getName(), e);
            }
        }
        try {
            binding.apply(view, value);
        } catch (GuardException e) {
            Logger.warn(ViewNode.TAG, binding.getName(), e);
        }
        // Also true when applying failed and was only logged.
        return true;
    }
}
