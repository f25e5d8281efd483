package com.apptimize;

// The shape of a rule's operand.
enum ValueKind {
    SCALAR, LIST, SET, MAP, COMPOUND, LOOKUP, INVALID
}
