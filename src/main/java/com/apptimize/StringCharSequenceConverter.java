/*
 * Converts between String and CharSequence. convert returns the same String object, since every
 * String is a CharSequence, and reverse calls toString on the sequence.
 */
package com.apptimize;

public class StringCharSequenceConverter implements Converter<String, CharSequence> {

    @Override
    public String reverse(CharSequence input) {
        return input.toString();
    }

    @Override
    public CharSequence convert(String input) {
        return input;
    }

    @Override
    public Class<String> getSourceType() {
        return String.class;
    }

    @Override
    public Class<CharSequence> getTargetType() {
        return CharSequence.class;
    }
}
