/*
 * Starts a fetch of the fetcher task's url through the owner's urlClient. A FetchResultHandler
 * built from this task receives the result.
 */
package com.apptimize;

class UrlCallbackTask extends BaseTask {
    final UrlFetcherTask task;

    UrlCallbackTask(UrlFetcherTask fetchTask) {
        task = fetchTask;
    }

    @Override
    public void run() {
        task.fetcher.owner.urlClient.fetch(task.url, new FetchResultHandler(this));
    }
}
