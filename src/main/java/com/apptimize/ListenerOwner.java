package com.apptimize;

import java.util.ArrayList;
import java.util.List;

// A walk over the config tree: at each node the filters take the node's values (in the order added), then the
// collector sees the node; its children follow unless the collector returned false; then the filters go back.
class ListenerOwner extends EventHandlerBase {
    final List<FilterBase> filters = new ArrayList<FilterBase>();
    private final ListenerDispatcher dispatcher = new ListenerDispatcher(this);
    private final ElementVisitor collector;

    ListenerOwner(ElementVisitor collector) {
        this.collector = collector;
    }

    ListenerOwner addFilter(FilterBase filter) {
        filters.add(filter);
        return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void visit(Element element) {
        List<Object> saved = new ArrayList<Object>();
        for (FilterBase filter : filters) {
            saved.add(filter.getValue());
        }
        element.accept(dispatcher);
        if (element.accept(collector)) {
            new EventForwarder(this).visit(element);
        }
        for (int i = 0; i < filters.size(); i++) {
            filters.get(i).restore(saved.get(i));
        }
    }
}
