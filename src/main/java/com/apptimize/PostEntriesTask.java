package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;

class PostEntriesTask extends DebugFlags {
    final LooperHost host;
    final HttpURLConnection httpURLConnection;
    final List postedEntries;

    PostEntriesTask(LooperHost looperHost, List list, HttpURLConnection httpURLConnection1) {
        host = looperHost;
        postedEntries = list;
        httpURLConnection = httpURLConnection1;
    }

    @Override
    public void run() {
        LooperHost._access$100(host);
        host.handleResponse(postedEntries, httpURLConnection);
    }
}
