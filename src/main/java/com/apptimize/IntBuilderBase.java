/*
 * Fluent builder base that records one int index, 0 unless set, and builds an IntPayload from
 * itself.
 */
package com.apptimize;

public abstract class IntBuilderBase<T extends IntBuilderBase<T>> extends AbstractBuilder<T, IntPayload> {
	int index;

	public IntBuilderBase(BuilderContext context) {
		super(context);
	}

	public T setIndex(int index) {
		this.index = index;
		return self();
	}

	@Override
	public IntPayload build() {
		return new IntPayload(this);
	}
}
