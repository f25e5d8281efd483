/*
 * Pairs a method name with its argument array, both stored as given.
 */
package com.apptimize;

class MethodCall {

    private String name;
    private Object[] args;

    public MethodCall(String name, Object[] args) {
        this.name = name;
        this.args = args;
    }
}
