/*
 * A single query that tells whether the monitor considers the network offline.
 */
package com.apptimize;

public interface NetworkMonitor {
    boolean isOffline();
}
