/*
 * Concrete filter builder; self() returns this so chained setters keep this type.
 */
package com.apptimize;

class FilterBuilderImpl extends FilterBuilderBase<FilterBuilderImpl> {
	protected FilterBuilderImpl(BuilderContext context) {
		super(context);
	}

	@Override
	protected FilterBuilderImpl self() {
		return this;
	}
}
