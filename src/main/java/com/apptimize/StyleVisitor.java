package com.apptimize;

// Sees the value nodes and style rules of a tree.
abstract class StyleVisitor extends EventHandlerBase {
    public abstract boolean visitGroup(EventBase group);

    public abstract boolean visitRule(StyleRule rule);

    @Override
    public void visit(Element element) {
    }

    @Override
    public boolean visit(VariantDecoder variantDecoder) {
        return visitGroup(variantDecoder);
    }

    @Override
    public boolean visit(StyleRule styleRule) {
        return visitRule(styleRule);
    }
}
