/*
 * Visits each element with the first visitor, then the second; the results of accept are ignored,
 * so the second visitor sees the element whatever the first returns.
 */
package com.apptimize;

// Shows each node to two visitors.
class CompositeHandler extends EventHandlerBase {
    private final ElementVisitor first;
    private final ElementVisitor second;

    CompositeHandler(ElementVisitor first, ElementVisitor second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void visit(Element element) {
        element.accept(first);
        element.accept(second);
    }
}
