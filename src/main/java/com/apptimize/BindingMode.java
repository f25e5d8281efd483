/*
 * Binding modes; PROPERTY is exposed as the default mode.
 */
package com.apptimize;

public enum BindingMode {
    ONE_WAY, TWO_WAY, PROPERTY, INTEGER, BOOLEAN;

    public static final BindingMode defaultMode = PROPERTY;
    public static boolean enabled;
}
