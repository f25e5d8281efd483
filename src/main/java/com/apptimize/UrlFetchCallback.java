/*
 * Passes each fetched URL and body to the outer object of the owning fetch task.
 */
package com.apptimize;

class UrlFetchCallback implements FetchCallback {
    final UrlFetchTask task;

    UrlFetchCallback(UrlFetchTask task) {
        this.task = task;
    }

    @Override
    public void onResult(String url, byte[] body) {
        task.outer.onResponse(url, body);
    }
}
