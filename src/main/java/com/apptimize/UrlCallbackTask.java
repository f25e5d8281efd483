package com.apptimize;

class UrlCallbackTask extends DebugFlags {
    final UrlFetcherTask task;

    UrlCallbackTask(UrlFetcherTask urlFetchTask2) {
        task = urlFetchTask2;
    }

    @Override
    public void run() {
        task.fetcher.owner.urlClient.fetch(task.url, new FetchResultHandler(this));
    }
}
