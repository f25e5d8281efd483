package com.apptimize;

/**
 * Log tags shared by the hook classes.
 */
class LogTags {
    static final String MAIN = RuntimeHooks.getTag();
}
