package com.apptimize;

/**
 * This interface is similar to {@link java.util.function.Supplier}.
 */
public interface Supplier<E> {
    E get();
}
