package com.apptimize;

// A walk's state for nodes of one kind: the value converted from the nearest node of type T on the path.
abstract class FilterBase<T, R> {
    static int mode;
    private final Class<T> type;
    private R value;

    FilterBase(Class<T> type, R value) {
        this.type = type;
        this.value = value;
    }

    protected abstract R convert(T item);

    R getValue() {
        return value;
    }

    void apply(Element element) {
        if (type.isInstance(element)) {
            value = convert(type.cast(element));
        }
    }

    // Back to the value before a subtree was entered.
    void restore(R saved) {
        value = saved;
    }
}
