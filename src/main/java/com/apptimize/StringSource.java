/*
 * DataSource carrying a fixed string that getValue returns unchanged; percentage and activation
 * time go to the base class.
 */
package com.apptimize;

// A String value source.
public class StringSource extends DataSource {
    private final String value;

    StringSource(double percentage, long activationTime, String value) {
        super(percentage, activationTime);
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
