/*
 * The three states a piece of metadata can be in: fetching, stale or fresh.
 */
package com.apptimize;

public enum MetadataStatus {
    FETCHING, STALE, FRESH
}
