package com.apptimize;

// Takes the answer to a GET: the body, or null when the request failed or the status was an error.
interface FetchCallback {
    void onResult(String url, byte[] body);
}
