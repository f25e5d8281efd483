/*
 * Builder base with no fields of its own; build() wraps this builder in a RequestPayload.
 */
package com.apptimize;

public abstract class RequestBuilder<T extends RequestBuilder<T>> extends AbstractBuilder<T, RequestPayload> {
	public RequestBuilder(BuilderContext context) {
		super(context);
	}

	@Override
	public RequestPayload build() {
		return new RequestPayload(this);
	}
}
