/*
 * Chains two converters so a value goes from R to S through inner and then from S to T through
 * outer. reverse undoes these steps in the opposite order, and the source and target types come
 * from the matching ends of the chain.
 */
package com.apptimize;

import org.json.JSONException;

public class ComposedConverter<R, S, T> implements Converter<R, T> {
    private Converter<S, T> outer;
    private Converter<R, S> inner;

    private ComposedConverter(Converter<S, T> outer, Converter<R, S> inner) {
        this.outer = outer;
        this.inner = inner;
    }

    public static <R, S, T> ComposedConverter<R, S, T> compose(
            Converter<S, T> outer, Converter<R, S> inner) {
        return new ComposedConverter<R, S, T>(outer, inner);
    }

    @Override
    public T convert(R value) throws JSONException {
        return outer.convert(inner.convert(value));
    }

    @Override
    public R reverse(T value) throws JSONException {
        // outer is reversed first because it was applied last in convert.
        return inner.reverse(outer.reverse(value));
    }

    @Override
    public Class<R> getSourceType() {
        return inner.getSourceType();
    }

    @Override
    public Class<? extends T> getTargetType() {
        return outer.getTargetType();
    }
}
