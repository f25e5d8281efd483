package com.apptimize;

/**
 * convert truncates through intValue, so 3.9 becomes 3. reverse returns the Integer unchanged as a
 * Number, and a null argument to convert throws NullPointerException.
 */
public class IntegerNumberConverter implements Converter<Number, Integer> {
    @Override
    public Number reverse(Integer value) { return value; }
    @Override
    public Integer convert(Number value) { return value.intValue(); }
    @Override
    public Class<Number> getSourceType() { return Number.class; }
    @Override
    public Class<Integer> getTargetType() { return Integer.class; }
}
