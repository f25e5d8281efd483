/*
 * Base for builders that share a BuilderContext; subclasses supply self() and build(), and type()
 * returns null unless overridden.
 */
package com.apptimize;

public abstract class AbstractBuilder<T, P> {
    final BuilderContext context;

    public AbstractBuilder(BuilderContext context) {
        this.context = context;
    }

    protected abstract T self();

    public abstract P build();

    public TrackedEventType type() {
        return null;
    }
}
