/*
 * Issues one request per URL in the list through ApiClient. Before each request it logs the URL
 * with the decoded prefix and calls beginRequest on the loader. Each request gets its own
 * UrlFetchCallback bound to this task.
 */
package com.apptimize;

import java.util.List;

class UrlFetchTask extends BaseTask {
    final List urls;
    final ApiClient apiClient;
    final String urlsHash;
    final MetadataLoader outer;
    private static final String urlPrefix;

    // the prefix is stored XOR-encoded with a five-character key
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 70;
                    break;
                case 1:
                    key = 94;
                    break;
                case 2:
                    key = 37;
                    break;
                case 3:
                    key = 25;
                    break;
                default:
                    key = 5;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        urlPrefix = new String(chars).intern();
    }

    UrlFetchTask(MetadataLoader outer, List urls,
                 ApiClient httpClient, String hash) {
        super();
        this.outer = outer;
        this.urls = urls;
        this.apiClient = httpClient;
        this.urlsHash = hash;
    }

    @Override
    public void run() {
        // The raw list is cast to List<String>, so an element that is not a String throws
        // ClassCastException when it is reached.
        for (String url : (List<String>) urls) {
            Logger.debug(MetadataLoader.TAG, urlPrefix + url);
            outer.beginRequest();
            // An empty list sends no requests and never calls beginRequest.
            apiClient.request(url, "",
                    new UrlFetchCallback(this));
        }
    }
}
