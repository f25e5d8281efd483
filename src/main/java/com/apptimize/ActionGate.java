package com.apptimize;

public interface ActionGate {
    /**
     * @return true if ready
     */
    boolean isReady();

    /**
     * @param callback the callback
     */
    void handle(ActivityCallback callback);
}
