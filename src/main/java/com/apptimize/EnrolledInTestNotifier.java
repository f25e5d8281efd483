/*
 * Wraps one enrollment callback as a task. Run records a fixed trace entry, then passes the stored
 * test info to the listener's onEnrolledInTest. Listener and test info are fixed at construction,
 * so running the task again repeats the same notification.
 */
package com.apptimize;

/**
 * Calls listener when enrolled in a test. Calls synchronously.
 */
class EnrolledInTestNotifier extends BaseTask {
    private static final String logTag = decode("");
    final ApptimizeTestInfo testInfo;
    final Apptimize.OnTestEnrollmentChangedListener onTestEnrollmentChangedListenerCopy;
    final EventHub hub;

    EnrolledInTestNotifier(EventHub eventHub, Apptimize.OnTestEnrollmentChangedListener listener, ApptimizeTestInfo testInfo) {
        hub = eventHub;
        onTestEnrollmentChangedListenerCopy = listener;
        this.testInfo = testInfo;
    }

    // Reverses the XOR obfuscation of the string constant.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        // Index 4 falls to the default branch, so key 80; index 5 wraps back to key 76.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 76;
                    break;
                case 1:
                    key = 117;
                    break;
                case 2:
                    key = 11;
                    break;
                case 3:
                    key = 53;
                    break;
                default:
                    key = 80;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public void run() {
        // The trace entry is recorded before the listener is called, so it exists even if the
        // listener throws.
        DebugTrace.record(logTag);
        onTestEnrollmentChangedListenerCopy.onEnrolledInTest(testInfo);
    }
}
