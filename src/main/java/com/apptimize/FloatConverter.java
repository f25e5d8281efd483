package com.apptimize;

public class FloatConverter implements Converter<Number,Float> {
    @Override
    public Number toNumber(Float source) {
        return source;
    }

    @Override
    public Float toFloat(Number value) {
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
