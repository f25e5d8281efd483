package com.apptimize;

// The loader's second fetch path, as UrlFetcherTask and UrlCallbackTask reach it.
class UrlFetcher {
    final MetadataLoader owner;

    UrlFetcher(MetadataLoader owner) {
        this.owner = owner;
    }
}
