/*
 * Holds the arguments for a reflective init call. When run, it invokes the given Method with them
 * and stores the Integer it returns in NativeBridge.initResult. Some arguments are read at run
 * time rather than at construction: the bridge's callbackObject, the five UnsafeOffsets fields and
 * SamplingState.isEnabled(). Reflection failures are logged through the bridge's logger and are
 * not rethrown, which leaves initResult unchanged.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class NativeInitTask extends BaseTask {
    /**
     * These eight long values go first in the invoke call, in declaration order. That order must
     * match initNative's parameter list.
     */
    final long libArtStart;
    final long libArtEnd;
    final long libArtEndX;
    final long libArtCompilerStart;
    final long libArtCompilerEnd;
    final long libArtCompilerEndX;
    final long libCrashReportStart;
    final long libCrashReportEnd;

    final String callbackClassName;
    final String callbackMethodName;
    final String nativeLoggerClassName;
    final String nativeLoggerMethodName;

    final int targetSdkVersion;
    final UnsafeOffsets unsafeOffsets;
    final Method initNative;
    final NativeBridge bridge;
    final boolean enableQALogs;

    NativeInitTask(NativeBridge bridge, Method initNative,
                   long libArtStart, long libArtEnd, long libArtEndX,
                   long libArtCompilerStart, long libArtCompilerEnd, long libArtCompilerEndX,
                   long libCrashReportStart, long libCrashReportEnd,
                   String callbackClassName, String callbackMethodName,
                   String nativeLoggerClassName, String nativeLoggerMethodName,
                   int targetSdkVersion, UnsafeOffsets unsafeOffsets, boolean enableQALogs) {
        this.bridge = bridge;
        this.initNative = initNative;
        this.libArtStart = libArtStart;
        this.libArtEnd = libArtEnd;
        this.libArtEndX = libArtEndX;
        this.libArtCompilerStart = libArtCompilerStart;
        this.libArtCompilerEnd = libArtCompilerEnd;
        this.libArtCompilerEndX = libArtCompilerEndX;
        this.libCrashReportStart = libCrashReportStart;
        this.libCrashReportEnd = libCrashReportEnd;

        this.callbackClassName = callbackClassName;
        this.callbackMethodName = callbackMethodName;
        this.nativeLoggerClassName = nativeLoggerClassName;
        this.nativeLoggerMethodName = nativeLoggerMethodName;

        this.targetSdkVersion = targetSdkVersion;
        this.unsafeOffsets = unsafeOffsets;

        this.enableQALogs = enableQALogs;
    }

    /**
     * Index 0 is logged for IllegalAccessException and index 1 for InvocationTargetException.
     */
    private static final String[] errorMessages = new String[]{
            decode(""),
            decode("")
    };

    // Reverses the XOR obfuscation of the string constants.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        // Index 9 gives 9 % 5 = 4, which uses the default key 57.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 109;
                    break;
                case 2:
                    key = 3;
                    break;
                case 3:
                    key = 26;
                    break;
                default:
                    key = 57;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public void run() {
        try {
            // A null receiver means initNative must be static. Primitive fields are autoboxed into
            // the argument array. unsafeOffsets must be non-null. Any exception other than the two
            // caught below propagates out of run, such as IllegalArgumentException for a
            // mismatched signature or ClassCastException for a non-Integer result. That includes
            // an exception thrown by the invoked method itself.
            NativeBridge.initResult = (Integer) initNative.invoke(null,
                    libArtStart, libArtEnd, libArtEndX, libArtCompilerStart, libArtCompilerEnd, libArtCompilerEndX,
                    libCrashReportStart, libCrashReportEnd, callbackClassName, callbackMethodName,
                    bridge.callbackObject, nativeLoggerClassName, nativeLoggerMethodName, targetSdkVersion,
                    unsafeOffsets.offset1, unsafeOffsets.offset2, unsafeOffsets.offset3,
                    unsafeOffsets.offset4, unsafeOffsets.offset5, enableQALogs,
                    SamplingState.isEnabled());
        } catch (IllegalAccessException e) {
            // The exception is first turned into text by DeviceIds.describe and then logged
            // alongside the fixed message.
            bridge.logHolder.getLogger().error(NativeBridge.TAG, errorMessages[0], DeviceIds.describe(e));
        } catch (InvocationTargetException e) {
            bridge.logHolder.getLogger().error(NativeBridge.TAG, errorMessages[1], DeviceIds.describe(e));
        }
    }
}
