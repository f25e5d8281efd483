package com.apptimize;

/**
 * Unit of work run through execute, with no arguments or result.
 */
public interface Task {
    void execute();
}
