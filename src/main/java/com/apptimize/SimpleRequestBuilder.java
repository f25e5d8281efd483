/*
 * Concrete RequestBuilder whose self() returns this, so chained calls keep this type.
 */
package com.apptimize;

public class SimpleRequestBuilder extends RequestBuilder<SimpleRequestBuilder> {
	protected SimpleRequestBuilder(BuilderContext context) {
		super(context);
	}

	@Override
	public SimpleRequestBuilder self() {
		return this;
	}
}
