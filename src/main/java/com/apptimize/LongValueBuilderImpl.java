/*
 * Concrete LongValueBuilder whose self() returns this, fixing the chained setter return type.
 */
package com.apptimize;

class LongValueBuilderImpl extends LongValueBuilder<LongValueBuilderImpl> {
	protected LongValueBuilderImpl(BuilderContext context) {
		super(context);
	}

	@Override
	protected LongValueBuilderImpl self() {
		return this;
	}
}
