/*
 * Wraps the class, value and key (value passed before key) in a ViewClassMap and returns a
 * ViewDescriptor built on it.
 */
package com.apptimize;

final class DescriptorFactory {
    static ViewDescriptor create(Class viewClass, String key, Integer value) {
        return new ViewDescriptor(new ViewClassMap(viewClass, value, key));
    }
}
