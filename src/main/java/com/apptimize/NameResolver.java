/*
 * Gives an object's runtime class name; a null object throws NullPointerException.
 */
package com.apptimize;

class NameResolver {
    static String nameOf(Object o) {
        return o.getClass().getName();
    }
}
