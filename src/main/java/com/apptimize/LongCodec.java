/*
 * Parses a decimal string into a Long with Long.valueOf, which throws NumberFormatException on bad
 * input.
 */
package com.apptimize;

final class LongCodec implements Parser<Long> {
    @Override
    public Long parse(String string) {
        return Long.valueOf(string);
    }
}
