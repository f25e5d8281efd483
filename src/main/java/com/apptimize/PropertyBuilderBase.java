/*
 * Fluent builder base for PropertyPayload that collects a name, a parameter map and an event type,
 * then hands itself to the payload in build().
 */
package com.apptimize;

import java.util.Map;

public abstract class PropertyBuilderBase<T extends PropertyBuilderBase<T>> extends AbstractBuilder<T, PropertyPayload> {
	String name;
	Map<String, Object> params;
	private TrackedEventType type;

	public PropertyBuilderBase(BuilderContext context) {
		super(context);
	}

	public T setName(String name) {
		this.name = name;
		return self();
	}

	public T setType(TrackedEventType type) {
		this.type = type;
		return self();
	}

	public T setParams(Map<String, Object> params) {
		this.params = params;
		return self();
	}

	@Override
	public PropertyPayload build() {
		return new PropertyPayload(this);
	}

	/**
	 * Reports the type passed to setType, or null if setType was never called.
	 */
	@Override
	public TrackedEventType type() {
		return this.type;
	}
}
