/*
 * Fluent builder base for FilterPayload: each setter stores its value and returns self() so calls
 * chain on the concrete subtype, and build() passes the builder to the payload.
 */
package com.apptimize;

import java.util.List;
import java.util.Set;

public abstract class FilterBuilderBase<T extends FilterBuilderBase<T>> extends AbstractBuilder<T, FilterPayload> {
	List<TimingSnapshot> filters;
	Set<Long> ids;
	/**
	 * Stays 0 unless setMaxCount is called.
	 */
	int maxCount;

	public FilterBuilderBase(BuilderContext context) {
		super(context);
	}

	public T setMaxCount(int maxCount) {
		this.maxCount = maxCount;
		return self();
	}

	public T setIds(Set<Long> ids) {
		this.ids = ids;
		return self();
	}

	public T setFilters(List<TimingSnapshot> filters) {
		this.filters = filters;
		return self();
	}

	@Override
	public FilterPayload build() {
		return new FilterPayload(this);
	}
}
