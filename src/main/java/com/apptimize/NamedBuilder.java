/*
 * Fluent builder base that stores a name and builds a LoggedPayload from itself; name stays null
 * until setName.
 */
package com.apptimize;

public abstract class NamedBuilder<T extends NamedBuilder<T>> extends AbstractBuilder<T, LoggedPayload> {
	String name;

	public NamedBuilder(BuilderContext context) {
		super(context);
	}

	public T setName(String name) {
		this.name = name;
		return self();
	}

	@Override
	public LoggedPayload build() {
		return new LoggedPayload(this);
	}
}
