/*
 * Concrete PropertyBuilderBase whose self() returns this, so chained setters keep this type.
 */
package com.apptimize;

class PropertyBuilder extends PropertyBuilderBase<PropertyBuilder> {
	protected PropertyBuilder(BuilderContext context) {
		super(context);
	}

	@Override
	protected PropertyBuilder self() {
		return this;
	}
}
