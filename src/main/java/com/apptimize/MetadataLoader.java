package com.apptimize;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

// Downloads the metadata documents (two tries per refresh) and publishes them through the hub.
class MetadataLoader {
    static final String TAG = MetadataLoader.class.getSimpleName();
    // Downloads run on their own thread, so that the notices on ExecutorHolder.threadPool do not wait for them.
    private static final ExecutorService downloads = Executors.newSingleThreadExecutor();

    final ApiClient urlClient;
    private final AppContext env;
    private final TaskQueue tq;
    private final EventHub hub;
    private final List<String> urls;
    private final Set<MetadataStatus> status = EnumSet.noneOf(MetadataStatus.class);
    private final List<BaseEvent> fetched = new ArrayList<BaseEvent>();
    private int pending;
    private boolean failed;

    MetadataLoader(AppContext env, TaskQueue tq, ApiClient urlClient, List<String> urls, EventHub hub) {
        this.env = env;
        this.tq = tq;
        this.urlClient = urlClient;
        this.urls = urls;
        this.hub = hub;
    }

    // Runs a refresh on the downloads' thread.
    Future<?> refresh() {
        return downloads.submit(new RefreshCheckTask(this, env));
    }

    synchronized Set<MetadataStatus> getStatus() {
        return EnumSet.copyOf(status);
    }

    synchronized void setFlags(MetadataStatus a, boolean onA, MetadataStatus b, boolean onB, MetadataStatus c, boolean onC) {
        updateFlags(a, onA, b, onB);
        set(c, onC);
    }

    synchronized void updateFlags(MetadataStatus a, boolean onA, MetadataStatus b, boolean onB) {
        set(a, onA);
        set(b, onB);
    }

    private synchronized void set(MetadataStatus flag, boolean on) {
        if (on) {
            status.add(flag);
        } else {
            status.remove(flag);
        }
    }

    // One try: requests every URL on this thread; true when each answered with a document that parsed.
    boolean tryFetch() {
        fetched.clear();
        failed = false;
        pending = 0;
        new UrlFetchTask(this, urls, urlClient, Integer.toHexString(urls.hashCode())).run();
        return !failed && pending == 0;
    }

    void beginRequest() {
        pending++;
    }

    void onResponse(String url, byte[] body) {
        pending--;
        if (body == null) {
            failed = true;
            return;
        }
        try {
            fetched.add(BaseEvent.parse(new JSONObject(new String(body, StandardCharsets.UTF_8)), tq));
        } catch (JSONException | RuntimeException e) {
            Logger.warn(TAG, url, e);
            failed = true;
        }
    }

    // Nothing of a failed refresh is published.
    void onFetchFailed() {
        fetched.clear();
    }

    void finishFetch() {
        for (BaseEvent document : fetched) {
            if (document instanceof TrackEvent) {
                hub.publish((TrackEvent) document, hub.sessionId, hub.userId, false);
            }
        }
        if (!fetched.isEmpty()) {
            set(MetadataStatus.FRESH, true);
        }
        fetched.clear();
    }
}
