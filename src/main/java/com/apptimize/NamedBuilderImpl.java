/*
 * Concrete NamedBuilder; self() returns this so setName chains on this type.
 */
package com.apptimize;

class NamedBuilderImpl extends NamedBuilder<NamedBuilderImpl> {
	protected NamedBuilderImpl(BuilderContext context) {
		super(context);
	}

	@Override
	protected NamedBuilderImpl self() {
		return this;
	}
}
