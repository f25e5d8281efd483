package com.apptimize;

// Image loading switches of the SDK context: fetch over the network in this process, keep fetched files on disk.
class LoaderSettings {
    private final boolean online;
    private final boolean cacheEnabled;

    LoaderSettings(boolean online, boolean cacheEnabled) {
        this.online = online;
        this.cacheEnabled = cacheEnabled;
    }

    boolean isOnline() {
        return online;
    }

    boolean isCacheEnabled() {
        return cacheEnabled;
    }
}
