package com.apptimize;

// Fetches one URL through the loader's client on the callback pool; the callback gets the answer there.
class UrlFetcher {
    final MetadataLoader owner;

    UrlFetcher(MetadataLoader owner) {
        this.owner = owner;
    }

    void fetch(String url, FetchCallback callback) {
        new UrlFetchTask2(this, url, callback).run();
    }
}
