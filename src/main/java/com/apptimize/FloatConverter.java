/*
 * Widens or narrows any `Number` to `Float` via `floatValue`, which can round large long or double
 * values. `reverse` hands the `Float` back unchanged as a `Number`.
 */
package com.apptimize;

public class FloatConverter implements Converter<Number,Float> {
    @Override
    public Number reverse(Float source) {
        return source;
    }

    @Override
    public Float convert(Number value) {
        return Float.valueOf(value.floatValue());
    }

    @Override
    public Class<Number> getSourceType() {
        return Number.class;
    }

    @Override
    public Class<Float> getTargetType() {
        return Float.class;
    }

}
