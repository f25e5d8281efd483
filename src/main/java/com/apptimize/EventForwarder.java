/*
 * Forwards each child of an element, in order, to the wrapped visitor.
 */
package com.apptimize;

public class EventForwarder extends EventHandlerBase {
	private final ElementVisitor listener;

	public EventForwarder(ElementVisitor listener) {
		this.listener = listener;
	}

	@Override
	public void visit(Element eventData) {
		int mode = FilterBase.mode;
		for (Element child : eventData.getAllChildren()) {
			child.accept(this.listener);
			// FilterBase.mode is read once before the loop; when it is non-zero, only the first
			// child is forwarded.
			if (mode != 0) {
				return;
			}
		}
	}
}
