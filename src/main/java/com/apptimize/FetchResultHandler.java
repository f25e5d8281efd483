/*
 * Forwards each fetch result, a body or null, to the callback of the task that its UrlCallbackTask
 * wraps.
 */
package com.apptimize;

class FetchResultHandler implements FetchCallback {
    final UrlCallbackTask task;

    FetchResultHandler(UrlCallbackTask task) {
        this.task = task;
    }

    @Override
    public void onResult(String url, byte[] body) {
        task.task.callback.onResult(url, body);
    }
}
