/*
 * Writes a fixed info message under the core's class tag, then runs the completion callback on the
 * same thread. This lets a caller put a logged step in front of its own follow-up work. The log
 * line is always written before the callback is called.
 */
package com.apptimize;

class CompletionLoggingTask extends BaseTask {
    private static final String logTag = decode("");
    final BaseTask completionCallback;
    final ApptimizeCore core;

    CompletionLoggingTask(ApptimizeCore core, BaseTask completionCallback) {
        this.core = core;
        this.completionCallback = completionCallback;
    }

    // Reverses the XOR obfuscation of the string constant.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        // The key cycles with period five by position: index 7 gives 7 % 5 = 2, so key 124.
        // Applying the same XOR twice returns the original char.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 95;
                    break;
                case 1:
                    key = 101;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 102;
                    break;
                default:
                    key = 108;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public void run() {
        Logger.info(ApptimizeCore.CLASS_TAG, logTag);
        // If completionCallback is null, a NullPointerException is thrown here, after the message
        // has been logged.
        completionCallback.run();
    }
}
