package com.apptimize;

/**
 * Parses a String into an object.
 */
public interface Parser<T> {

    public T parse(String string);

}
