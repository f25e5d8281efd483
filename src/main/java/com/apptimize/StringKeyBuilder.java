/*
 * Concrete KeyedBuilderBase whose self() returns this, keeping chained setters on this type.
 */
package com.apptimize;

class StringKeyBuilder extends KeyedBuilderBase<StringKeyBuilder> {
	protected StringKeyBuilder(BuilderContext context) {
		super(context);
	}

	@Override
	protected StringKeyBuilder self() {
		return this;
	}
}
