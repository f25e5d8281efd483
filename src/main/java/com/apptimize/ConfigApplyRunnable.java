/*
 * Task that applies the tracker's current events to its config store, but only once the image
 * loader reports those events loaded. If they are not loaded, it logs a debug message and returns,
 * so no apply or broadcast happens. After a successful apply, it can also hand a
 * ListenerBroadcastRunnable to the dispatcher, which pushes the updated config out to the tracked
 * nodes.
 */
package com.apptimize;

import java.util.List;

class ConfigApplyRunnable extends BaseTask
{
    final ViewTreeTracker tracker;
    /**
     * When true, a successful apply is followed by a broadcast task handed to the dispatcher; when
     * false, only the config store changes.
     */
    final boolean applyImmediately;
    /**
     * Debug message for the not-loaded case, built once in the static block.
     */
    private static final String logTag;

    // Decodes the obfuscated string constant
    static {
        char[] decoded = "".toCharArray();
        int index = 0;
        if (decoded.length > 0) do {
            int key;
            // Each character is XORed with one of five fixed keys, chosen by its index mod 5:
            // index 0 uses the first key and index 5 uses it again.
            switch (index % 5) {
                case 0:
                    key = 79;
                    break;
                case 1:
                    key = 77;
                    break;
                case 2:
                    key = 52;
                    break;
                case 3:
                    key = 17;
                    break;
                default:
                    key = 108;
                    break;
            }
            decoded[index] = (char) (decoded[index] ^ key);
            index++;
        } while (index < decoded.length);
        // Interned so that every use shares one string instance.
        logTag = new String(decoded).intern();
    }

    ConfigApplyRunnable(final ViewTreeTracker tracker, final boolean applyImmediately) {
        this.tracker = tracker;
        this.applyImmediately = applyImmediately;
    }

    @Override
    public void run() {
        // The event list is fetched here for the load check and fetched again for the apply, so
        // the check covers the list returned by this first call.
        final List events = this.tracker.eventHub.getEvents();
        if (!this.tracker.imageLoader.isLoaded(events)) {
            Logger.debug(ViewTreeTracker.TAG, ConfigApplyRunnable.logTag);
            return;
        }
        this.tracker.configStore.apply(this.tracker.eventHub.getEvents());
        if (this.applyImmediately) {
            // Handed to the dispatcher's runDeferred; the broadcast task reaches the config store
            // through this task's tracker.
            this.tracker.dispatcher.runDeferred(new ListenerBroadcastRunnable(this));
        }
    }
}
