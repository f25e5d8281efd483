/*
 * Wire names map to operators by exact match, and any name that matches nothing becomes
 * UNRECOGNIZED.
 */
package com.apptimize;

// Rule operators; the wire name is the constant's name.
enum Operator {
    EQUALS, NOT_EQUALS, MATCHES_REGEX, NOT_MATCHES_REGEX, GREATER_THAN, GREATER_THAN_OR_EQUAL, LESS_THAN,
    LESS_THAN_OR_EQUAL, IS_TRUE, VIEW_MATCHES, IN, NOT_IN, INTERSECTS, AND, OR, NOT, RESULT_NULL, RESULT_NOT_NULL,
    VALUE_NULL, VALUE_NOT_NULL, KEY_EXISTS, KEY_NOT_EXISTS, RECOGNIZED_OPERATOR, UNRECOGNIZED_OPERATOR, UNRECOGNIZED;

    /**
     * The scan is linear and case-sensitive: "equals" or null both return UNRECOGNIZED rather than
     * throwing.
     */
    static Operator fromString(String name) {
        for (Operator operator : values()) {
            if (operator.toString().equals(name)) {
                return operator;
            }
        }
        return UNRECOGNIZED;
    }
}
