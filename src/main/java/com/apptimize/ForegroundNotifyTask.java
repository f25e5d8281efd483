/*
 * Tells every metadata-state listener registered on the EventHub that the app came to the
 * foreground. run records a trace entry with the decoded tag. It then walks
 * outer.metadataStateListeners in iteration order and calls onApptimizeForegrounded on each
 * listener, passing the flag captured at construction.
 */
package com.apptimize;

import java.util.Iterator;

class ForegroundNotifyTask extends BaseTask {

    /**
     * Passed unchanged to each listener; it is set once, when the task is created.
     */
    final boolean willRefreshMetadata;
    final EventHub outer;
    private static final String logTag;

    // the tag is stored XOR-encoded with a five-character key
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 81;
                    break;
                case 1:
                    key = 15;
                    break;
                case 2:
                    key = 62;
                    break;
                case 3:
                    key = 112;
                    break;
                default:
                    key = 60;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        logTag = new String(chars).intern();
    }

    ForegroundNotifyTask(EventHub hub, boolean refreshMetadata) {
        super();
        this.outer = hub;
        this.willRefreshMetadata = refreshMetadata;
    }

    @Override
    public void run() {
        DebugTrace.record(logTag);
        // A listener that throws ends the loop, so the listeners after it are not notified.
        for (Iterator iterator = outer.metadataStateListeners.iterator(); iterator.hasNext();) {
            Apptimize.MetadataStateChangedListener metalistener =
                    (Apptimize.MetadataStateChangedListener) iterator.next();
            metalistener.onApptimizeForegrounded(willRefreshMetadata);
        }
    }
}
