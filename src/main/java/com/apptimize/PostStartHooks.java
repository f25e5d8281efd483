package com.apptimize;

/**
 * Hooks installed once the engine has started: stack traces leave out the hook frames.
 */
class PostStartHooks {
    static void install() {
        try {
            RuntimeHooks.setOverride(Throwable.class.getMethod("getStackTrace"), new StackTraceFilter());
        } catch (NoSuchMethodException e) {
            Logger.warn(LogTags.MAIN, String.valueOf(e));
        }
    }
}
