package com.apptimize;

import org.json.JSONException;

/**
 * Parses a String into an object.
 */
public interface Parser<T> {

    public T parse(String string) throws JSONException;

}
