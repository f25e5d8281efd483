package com.apptimize;

// The walk that collects chosen winners' values.
class VariantWalker extends ListenerOwner {
    VariantWalker(VariantCollector collector) {
        super(collector);
    }

    @Override
    VariantWalker addFilter(FilterBase filter) {
        super.addFilter(filter);
        return this;
    }
}
