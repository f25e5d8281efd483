package com.apptimize;

// Shows every node of a tree, depth first, to a visitor.
class TraversingVisitor extends EventHandlerBase {
    private final ElementVisitor visitor;

    TraversingVisitor(ElementVisitor visitor) {
        this.visitor = visitor;
    }

    @Override
    public void visit(Element element) {
        element.accept(visitor);
        new EventForwarder(this).visit(element);
    }
}
