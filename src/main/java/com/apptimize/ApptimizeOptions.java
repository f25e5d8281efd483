package com.apptimize;

// Settings read by setup.
public class ApptimizeOptions {
    public enum LogLevel { VERBOSE, DEBUG, INFO, WARNING, ERROR }

    public enum ServerRegion { DEFAULT, EUCS }

    LogLevel logLevel = LogLevel.INFO;
    ServerRegion serverRegion = ServerRegion.DEFAULT;
    String serverBaseUrl;
    boolean multiprocessMode;

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public void setServerRegion(ServerRegion serverRegion) {
        this.serverRegion = serverRegion;
    }

    // Points the server and dashboard addresses at this base URL instead of the region's.
    public void setServerBaseUrl(String serverBaseUrl) {
        this.serverBaseUrl = serverBaseUrl;
    }

    // The library runs in several processes of the app, joined through its service.
    public void setMultiprocessMode(boolean multiprocessMode) {
        this.multiprocessMode = multiprocessMode;
    }
}
