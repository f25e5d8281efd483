/*
 * Applies each of the owner's filters to an incoming element, in list order.
 */
package com.apptimize;

class ListenerDispatcher extends EventHandlerBase {
	final ListenerOwner owner;

	ListenerDispatcher(ListenerOwner listenerOwner) {
		this.owner = listenerOwner;
	}

	@Override
	public void visit(Element eventData) {
		int mode = FilterBase.mode;
		for (FilterBase filter : this.owner.filters) {
			filter.apply(eventData);
			// When FilterBase.mode, read before the loop, is non-zero, only the first filter runs.
			if (mode != 0) {
				return;
			}
		}
	}
}
