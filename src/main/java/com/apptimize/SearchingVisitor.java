package com.apptimize;

// Shows the nodes of a tree, depth first, to a visitor until it returns false.
class SearchingVisitor extends EventHandlerBase {
    private final ElementVisitor visitor;
    private boolean stopped;

    SearchingVisitor(ElementVisitor visitor) {
        this.visitor = visitor;
    }

    @Override
    public void visit(Element element) {
        if (stopped) {
            return;
        }
        if (!element.accept(visitor)) {
            stopped = true;
            return;
        }
        new EventForwarder(this).visit(element);
    }
}
