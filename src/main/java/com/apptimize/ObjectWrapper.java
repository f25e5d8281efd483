package com.apptimize;

// Owner of the value ContextJsonObject wraps (a decompiled outer object, inferred).
class ObjectWrapper {
    final ObjectWrapper owner = this;
    final Object context;

    ObjectWrapper(Object context) {
        this.context = context;
    }
}
