package com.apptimize;

/**
 * Each get returns the result of calling createContext on the EventHub.
 */
public class ProviderAdapter implements ValueProvider {

    final EventHub hub;

    public ProviderAdapter(EventHub hub) {
        this.hub = hub;
    }

    @Override
    public EvaluationContext get() {
        return this.hub.createContext();
    }
}
