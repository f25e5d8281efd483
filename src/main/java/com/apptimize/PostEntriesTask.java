/*
 * Runs LooperHost's authorize step, then hands the posted entries and the HTTP connection to the
 * host's handleResponse. Both steps run on the calling thread, with authorize always first.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;

class PostEntriesTask extends BaseTask {
    final LooperHost host;
    final HttpURLConnection httpURLConnection;
    final List postedEntries;

    PostEntriesTask(LooperHost looperHost, List entries, HttpURLConnection connection) {
        host = looperHost;
        postedEntries = entries;
        httpURLConnection = connection;
    }

    @Override
    public void run() {
        LooperHost.callAuthorize(host);
        host.handleResponse(postedEntries, httpURLConnection);
    }
}
