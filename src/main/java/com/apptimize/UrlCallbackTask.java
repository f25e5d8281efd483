package com.apptimize;

class UrlCallbackTask extends DebugFlags {
    final UrlFetchTask2 task;

    UrlCallbackTask(UrlFetchTask2 urlFetchTask2) {
        task = urlFetchTask2;
    }

    @Override
    public void run() {
        task.fetcher.owner.urlClient.fetch(task.url, new FetchResultHandler(this));
    }
}
