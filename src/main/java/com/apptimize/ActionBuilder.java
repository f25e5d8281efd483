/*
 * Builder base for simple payloads: build() hands this builder to the SimplePayload constructor.
 */
package com.apptimize;

public abstract class ActionBuilder<T extends ActionBuilder<T>> extends AbstractBuilder<T, SimplePayload> {
	public ActionBuilder(BuilderContext context) {
		super(context);
	}

	@Override
	public SimplePayload build() {
		return new SimplePayload(this);
	}
}
