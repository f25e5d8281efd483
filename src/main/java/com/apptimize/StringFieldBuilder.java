/*
 * Fluent builder base that stores one string key and builds a StringFieldPayload from itself; key
 * stays null until setKey.
 */
package com.apptimize;

public abstract class StringFieldBuilder<T extends StringFieldBuilder<T>> extends AbstractBuilder<T, StringFieldPayload> {
	String key;

	public StringFieldBuilder(BuilderContext context) {
		super(context);
	}

	public T setKey(String key) {
		this.key = key;
		return self();
	}

	@Override
	public StringFieldPayload build() {
		return new StringFieldPayload(this);
	}
}
