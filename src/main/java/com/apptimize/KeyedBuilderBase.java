/*
 * Fluent builder base for KeyedPayload holding a string key and a parameter map; setters store the
 * reference given and return self() for chaining.
 */
package com.apptimize;

import java.util.Map;

public abstract class KeyedBuilderBase<T extends KeyedBuilderBase<T>> extends AbstractBuilder<T, KeyedPayload> {
	String key;
	Map<String, Object> params;

	public KeyedBuilderBase(BuilderContext context) {
		super(context);
	}

	public T setKey(String key) {
		this.key = key;
		return self();
	}

	public T setParams(Map<String, Object> params) {
		this.params = params;
		return self();
	}

	@Override
	public KeyedPayload build() {
		return new KeyedPayload(this);
	}
}
