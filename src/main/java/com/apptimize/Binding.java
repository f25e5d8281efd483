/*
 * Pairs a property name with a Converter and a MethodLookup so a view property can be read as a
 * JSON value and set from one. Reading calls the accessor, then converter.reverse. Writing checks
 * the value against the converter's source type, converts it and applies it through the accessor.
 * Any JSONException becomes a GuardException.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

// An editable view property: a name, a JSON converter and the accessor of the view class.
public class Binding<S, T, V> {
    private final String name;
    private final Converter<S, T> converter;
    private final MethodLookup<T, V> accessor;
    private Method method;

    private Binding(String name, BindingMode mode, Converter<S, T> converter, MethodLookup<T, V> accessor) {
        this.name = name;
        this.converter = converter;
        this.accessor = accessor;
    }

    public static <S, T, V> Binding<S, T, V> create(String name, BindingMode mode, Converter<S, T> converter,
                                                    MethodLookup<T, V> accessor) {
        return new Binding<S, T, V>(name, mode, converter, accessor);
    }

    public String getName() {
        return name;
    }

    public Converter<S, T> getConverter() {
        return converter;
    }

    public MethodLookup<T, V> getAccessor() {
        return accessor;
    }

    public void setMethod(Method method) {
        this.method = method;
    }

    // The current value as JSON
    public Object getValue(View view) throws JSONException {
        // The cast to V is unchecked, so a view of the wrong class is not caught at this line but
        // only where the accessor uses it.
        return converter.reverse(accessor.readValue((V) view));
    }

    public JSONObject toJson(View view) throws JSONException {
        JSONObject json = new JSONObject();
        // keys as ViewNode reads them (hidden)
        json.put("", name);
        json.put("", getValue(view));
        return json;
    }

    // Sets a JSON value on the view
    public void apply(View view, Object value) {
        try {
            // A value of another JSON type, for example a String given to an Integer converter, is
            // rejected before conversion, with its own text as the message.
            if (!converter.getSourceType().isInstance(value)) {
                throw new JSONException(String.valueOf(value));
            }
            accessor.applyValue((V) view, converter.convert(converter.getSourceType().cast(value)));
        } catch (JSONException e) {
            throw new GuardException(String.valueOf(e));
        }
    }
}
