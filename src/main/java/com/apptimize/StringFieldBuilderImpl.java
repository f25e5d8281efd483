/*
 * Concrete StringFieldBuilder; self() returns this so setKey chains on this exact type.
 */
package com.apptimize;

class StringFieldBuilderImpl extends StringFieldBuilder<StringFieldBuilderImpl> {
	protected StringFieldBuilderImpl(BuilderContext context) {
		super(context);
	}

	@Override
	protected StringFieldBuilderImpl self() {
		return this;
	}
}
