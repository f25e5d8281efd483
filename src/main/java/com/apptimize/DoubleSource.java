/*
 * Holds one boxed Double, which may be null, as the source's value beside the base share and time.
 */
package com.apptimize;

// A Double value source.
public class DoubleSource extends DataSource {
    private final Double value;

    DoubleSource(double percentage, long activationTime, Double value) {
        super(percentage, activationTime);
        this.value = value;
    }

    @Override
    public Double getValue() {
        return value;
    }
}
