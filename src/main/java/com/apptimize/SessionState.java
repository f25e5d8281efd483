/*
 * Keeps one Container in memory and mirrors it to storage; the constructor loads it, setContainer
 * writes through, and refresh re-reads. Every accessor synchronizes on the instance.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// The current config container of one kind (received, or preview), kept in the app's storage.
class SessionState {
    private final AppContext context;
    private final TaskQueue taskQueue;
    private final String key;
    private Container container;

    SessionState(AppContext context, TaskQueue taskQueue, boolean preview) {
        this.context = context;
        this.taskQueue = taskQueue;
        // The preview flag is appended as text, so the two kinds use separate keys such as
        // com.apptimize.SessionStatetrue and com.apptimize.SessionStatefalse.
        this.key = SessionState.class.getName() + preview;
        refresh();
    }

    synchronized Container getContainer() {
        return container;
    }

    synchronized void setContainer(Container container) {
        this.container = container;
        commit();
    }

    // Reloads the container from storage.
    synchronized void refresh() {
        String stored = context.getStorage().openReader().lookup(key);
        // Cleared first so a missing or unparseable entry leaves null, not the earlier container.
        container = null;
        if (stored == null) {
            return;
        }
        try {
            container = Container.fromJson(new JSONObject(stored), taskQueue);
        } catch (JSONException | ConfigException e) {
            Logger.error(ApptimizeCore.CLASS_TAG, key, e);
            taskQueue.getHost().report(EventType.PARSE_ERROR, e);
        }
    }

    // Writes the container to storage.
    synchronized void commit() {
        EventWriter writer = context.getStorage().openWriter();
        try {
            if (container == null) {
                // A null container deletes the key, so a later refresh also reads null.
                writer.remove(key);
            } else {
                writer.put(key, container.toJson().toString());
            }
            writer.commit();
        } catch (JSONException e) {
            taskQueue.getHost().report(EventType.PERSIST_ERROR, e);
        } finally {
            writer.close();
        }
    }
}
