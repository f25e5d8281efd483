package com.apptimize;

class UrlCallbackTask extends DebugFlags {
    final UrlFetcherTask task;

    UrlCallbackTask(UrlFetcherTask fetchTask) {
        task = fetchTask;
    }

    @Override
    public void run() {
        task.fetcher.owner.urlClient.fetch(task.url, new FetchResultHandler(this));
    }
}
