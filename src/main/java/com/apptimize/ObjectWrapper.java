package com.apptimize;

// Owner of the value ContextJsonObject wraps.
class ObjectWrapper {
    final ObjectWrapper owner = this;
    final Object context;

    ObjectWrapper(Object context) {
        this.context = context;
    }
}
