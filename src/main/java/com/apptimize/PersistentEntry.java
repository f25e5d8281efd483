/*
 * Pairs a parser with a value setter for one persisted value; the constructor ignores its
 * argument.
 */
package com.apptimize;

final class PersistentEntry<T> {
    Parser<T> parser;
    ValueSetter<T> setter;

    PersistentEntry(Object unused) {
    }
}
