package com.apptimize;

public class IntegerNumberConverter implements Converter<Number, Integer> {
    @Override
    public Number toNumber(Integer value) { return value; }
    @Override
    public Integer toInteger(Number value) { return value.intValue(); }
    @Override
    public Class<Number> getNumberClass() { return Number.class; }
    @Override
    public Class<Integer> getIntegerClass() { return Integer.class; }
}
