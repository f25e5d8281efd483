/*
 * Logs call names, arguments and results at verbose level under the tag DebugTrace, as name,
 * name(value) or name=result; for example, traceArgument with load and 5 logs load(5).
 */
package com.apptimize;

// Verbose call tracing through Logger.
class DebugTrace {
    static final String TAG = DebugTrace.class.getSimpleName();

    static void record(String name) {
        Logger.verbose(TAG, name);
    }

    static void traceArgument(String name, long value) {
        Logger.verbose(TAG, name + '(' + value + ')');
    }

    static void traceResult(String name, Object result) {
        Logger.verbose(TAG, name + '=' + result);
    }
}
