/*
 * Concrete TimingBuilderBase; self() returns this so the timing setters chain on this type.
 */
package com.apptimize;

class TimingBuilder extends TimingBuilderBase<TimingBuilder> {
	protected TimingBuilder(BuilderContext context) {
		super(context);
	}

	@Override
	protected TimingBuilder self() {
		return this;
	}
}
