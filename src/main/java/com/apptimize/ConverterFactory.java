/*
 * Builds a converter that returns its input unchanged in both directions and reports the given
 * class as both source and target type. Binding.apply therefore accepts only values of that class
 * or a subclass.
 */
package com.apptimize;

// Identity converter for values that JSON holds as they are (Boolean, String...).
final class ConverterFactory {
    static <T> Converter<T, T> forClass(final Class<T> type) {
        return new Converter<T, T>() {
            @Override
            public T convert(T value) {
                return value;
            }

            @Override
            public T reverse(T value) {
                return value;
            }

            @Override
            public Class<T> getSourceType() {
                return type;
            }

            @Override
            public Class<T> getTargetType() {
                return type;
            }
        };
    }
}
