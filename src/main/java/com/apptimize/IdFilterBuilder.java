/*
 * Fluent builder base for IdFilterPayload that collects ids and timing filters, then hands itself
 * to the payload in build().
 */
package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class IdFilterBuilder<T extends IdFilterBuilder<T>> extends AbstractBuilder<T, IdFilterPayload> {
	List<TimingSnapshot> filters;
	Set<Long> ids;

	public IdFilterBuilder(BuilderContext context) {
		super(context);
	}

	public T setIds(Set<Long> ids) {
		this.ids = ids;
		return self();
	}

	public T setFilters(List<TimingSnapshot> filters) {
		this.filters = filters;
		return self();
	}

	/**
	 * The map is not stored; this only returns self() so the chain can continue.
	 */
	public T withParams(Map<String, Object> params) {
		return self();
	}

	@Override
	public IdFilterPayload build() {
		return new IdFilterPayload(this);
	}
}
