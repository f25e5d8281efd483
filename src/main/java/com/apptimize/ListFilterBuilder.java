/*
 * Fluent builder base that keeps a list of view descriptors and passes itself to ListFilterPayload
 * in build(); items stays null until setItems.
 */
package com.apptimize;

import java.util.List;

public abstract class ListFilterBuilder<T extends ListFilterBuilder<T>> extends AbstractBuilder<T, ListFilterPayload> {
	List<ViewDescriptor> items;

	public ListFilterBuilder(BuilderContext context) {
		super(context);
	}

	public T setItems(List<ViewDescriptor> items) {
		this.items = items;
		return self();
	}

	@Override
	public ListFilterPayload build() {
		return new ListFilterPayload(this);
	}
}
