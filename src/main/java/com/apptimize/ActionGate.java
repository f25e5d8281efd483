package com.apptimize;

public interface ActionGate {
    /**
     * @return true if ready
     */
    boolean isReady();

    /**
     * @param callback2 the callback
     */
    void handle(ActivityCallback callback2);
}
