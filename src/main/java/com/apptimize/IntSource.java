/*
 * A DataSource with a fixed Integer value, which may be null; the percentage and activation time
 * go to the superclass.
 */
package com.apptimize;

// A Integer value source.
public class IntSource extends DataSource {
    private final Integer value;

    IntSource(double percentage, long activationTime, Integer value) {
        super(percentage, activationTime);
        this.value = value;
    }

    @Override
    public Integer getValue() {
        return value;
    }
}
