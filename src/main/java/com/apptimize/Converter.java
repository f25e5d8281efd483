package com.apptimize;

import org.json.JSONException;

// Two-way conversion between a config (JSON) value of type S and a property value of type T.
public interface Converter<S, T> {
    T convert(S value) throws JSONException;

    S reverse(T value) throws JSONException;

    Class<S> getSourceType();

    Class<? extends T> getTargetType();
}
