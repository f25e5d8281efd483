package com.apptimize;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

// HTTP client for the library's servers; URLs are resolved against the server base URL.
class ApiClient {
    static final String TAG = ApiClient.class.getSimpleName();
    private final String baseUrl;
    private final NetworkMonitor network;

    ApiClient(String baseUrl, NetworkMonitor network) {
        this.baseUrl = baseUrl;
        this.network = network;
    }

    // In offline mode nothing goes out: the caller's request fails as without a network.
    HttpURLConnection open(String url) throws IOException {
        if (network.isOffline()) {
            throw new IOException("offline");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(new URL(baseUrl), url).openConnection();
        connection.setConnectTimeout(1000 * 15);
        connection.setReadTimeout(1000 * 15);
        return connection;
    }

    // GETs the URL on the calling thread; the label only names the request in the log.
    void request(String url, String label, FetchCallback callback) {
        byte[] body = null;
        try {
            HttpURLConnection connection = open(url);
            try {
                int status = connection.getResponseCode();
                if (status / 100 == 2) {
                    body = Codec.readAll(connection.getInputStream());
                } else {
                    Logger.warn(TAG, label + url + ' ' + status);
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            Logger.warn(TAG, label + url, e);
        }
        callback.onResult(url, body);
    }

    void fetch(String url, FetchCallback callback) {
        request(url, TAG, callback);
    }
}
