/*
 * Refreshes metadata with a bounded retry, but only when the app is enabled. It marks the loader
 * as fetching and stale, then tries the fetch up to twice. If neither attempt succeeds, it logs a
 * warning and reports the failure. Finally it finishes the fetch and updates the flags.
 */
package com.apptimize;

class RefreshCheckTask extends BaseTask {
    final AppContext env;
    final MetadataLoader outer;
    private static final String failureMessage;

    // the message is stored XOR-encoded with a five-character key
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 53;
                    break;
                case 1:
                    key = 85;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 61;
                    break;
                default:
                    key = 16;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        failureMessage = new String(chars).intern();
    }

    RefreshCheckTask(MetadataLoader outer, AppContext env) {
        super();
        this.outer = outer;
        this.env = env;
    }

    @Override
    public void run() {
        if (!env.status().isEnabled()) {
            return;
        }
        // All three flags change in one call before the first attempt, so fresh is already false
        // while the fetch is in progress.
        outer.setFlags(MetadataStatus.FETCHING, true, MetadataStatus.STALE, true, MetadataStatus.FRESH, false);
        boolean succeeded = false;
        // With two attempts, a failure followed by a success sets succeeded and skips
        // onFetchFailed; two failures lead to the warning and onFetchFailed.
        int attempts = 2;
        for (int attempt = 0; attempt < attempts; attempt++) {
            if (outer.tryFetch()) {
                succeeded = true;
                break;
            }
        }
        if (!succeeded) {
            Logger.warn(MetadataLoader.TAG, failureMessage);
            outer.onFetchFailed();
        }
        outer.finishFetch();
        // finishFetch runs on both paths. Stale stays true only when every attempt failed.
        outer.updateFlags(MetadataStatus.FETCHING, false, MetadataStatus.STALE, !succeeded);
    }
}
