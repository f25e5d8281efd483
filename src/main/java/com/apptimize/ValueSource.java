package com.apptimize;

// An untyped value source, kept as text.
public class ValueSource extends DataSource {
    private final String value;

    ValueSource(double percentage, long activationTime, String value) {
        super(percentage, activationTime);
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
