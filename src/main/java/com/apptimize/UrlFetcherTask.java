/*
 * When run, posts a UrlCallbackTask built from this task to the callback target of
 * EventDispatcher. The url, fetcher and callback the task was made with go along with it.
 */
package com.apptimize;

class UrlFetcherTask extends BaseTask {
    /**
     * Computed once at class load, so decode runs a single time for this tag.
     */
    private static final String logTag = decode("");
    final String url;
    final UrlFetcher fetcher;
    final FetchCallback callback;

    UrlFetcherTask(UrlFetcher urlFetcher, String str, FetchCallback fetchCallback) {
        fetcher = urlFetcher;
        url = str;
        callback = fetchCallback;
    }

    // Reverses the XOR obfuscation of the string constant.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles with period five over the character index: index 6 uses the same key
            // as index 1.
            switch (i % 5) {
                case 0:
                    key = 69;
                    break;
                case 1:
                    key = 57;
                    break;
                case 2:
                    key = 87;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 123;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interned so that equal results share one String instance.
        return new String(chars).intern();
    }

    @Override
    public void run() {
        // No fetching happens here; the task only queues the follow-up task, tagged with logTag.
        EventDispatcher.post(Targets.CALLBACK, new UrlCallbackTask(this), logTag);
    }
}
