/*
 * Logs a debug message under the event hub's tag and builds a description for each event id the
 * hub reports. It then passes the ids and the descriptions to the hub's sink. Descriptions are
 * collected into a list in iteration order.
 */
package com.apptimize;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

class DebugEnrollmentLogTask extends BaseTask {
    private static final String logTag = decode("");
    final String debugMessage;
    final EventHub hub;

    DebugEnrollmentLogTask(EventHub hub, String debugMessage) {
        this.hub = hub;
        this.debugMessage = debugMessage;
    }

    // Reverses the XOR obfuscation of the string constant.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Index 3 gives 3 % 5 = 3, so key 114; positions 0 and 1 share key 58.
            switch (i % 5) {
                case 0:
                    key = 58;
                    break;
                case 1:
                    key = 58;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 114;
                    break;
                default:
                    key = 23;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public void run() {
        // The flag is read once before the loop, so a change during the loop has no effect. When
        // it is nonzero, only the first id is described.
        int flag = Flags.flagValue;
        Logger.info(EventHub.TAG, logTag + debugMessage);
        List list = new LinkedList<>();
        Iterator i = hub.getEventIds().iterator();

        while (i.hasNext()) {
            Long id = (Long) i.next();
            list.add(EventHub.callDescribe(hub, id));
            if (flag != 0) {
                break;
            }

        }

        // The ids passed to dispatch come from a second call to getEventIds, not from the
        // collection iterated above.
        hub.sink.dispatch(hub.getEventIds(), list);
    }
}
