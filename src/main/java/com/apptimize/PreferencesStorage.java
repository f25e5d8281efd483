/*
 * A reader holds the map that getAll returned when it was opened and answers every lookup and
 * event query from that map, decoding the event array again on each call. A writer stages string
 * puts and removes on its own editor and keeps new events in memory. On commit, the writer
 * rewrites the stored event array: it drops as many of the oldest entries as were posted and
 * appends the new ones, then commits the editor. The storage-level commit does nothing.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link Storage} kept in the app's own shared preferences: a key to string map plus a list of
 * pending events, saved as a JSON array under its own key.
 */
class PreferencesStorage implements Storage {
    /**
     * Key of the event array. A put with this same key is overwritten when a commit has events to
     * drop or add.
     */
    private static final String EVENTS = EventStore.class.getName();
    private final SharedPreferences preferences;

    PreferencesStorage(Context context) {
        // The preferences file is named after the Storage interface and opened private to the app.
        preferences = context.getSharedPreferences(Storage.class.getName(), Context.MODE_PRIVATE);
    }

    @Override
    public EventStore openReader() {
        return new Reader(preferences.getAll());
    }

    @Override
    public EventWriter openWriter() {
        return new Writer(preferences.edit());
    }

    @Override
    public void commit() {
        // each writer commits its own changes
    }

    /**
     * A missing value and text that is not a JSON array both give an empty array, so a corrupt
     * stored list reads as empty and is replaced at the next event commit.
     */
    private static JSONArray events(Object text) {
        try {
            return new JSONArray(text == null ? "[]" : (String) text);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private final class Reader implements EventStore {
        private Map<String, ?> values;

        Reader(Map<String, ?> values) {
            this.values = values;
        }

        // releases what the reader holds; the stored values stay
        @Override
        public void clear() {
            values = new HashMap<String, Object>();
        }

        @Override
        public void commit() {
        }

        @Override
        public String lookup(String key) {
            // Only String values fit here; a preference stored as another type makes this cast
            // fail.
            return (String) values.get(key);
        }

        @Override
        public List<JSONObject> pendingEvents() {
            List<JSONObject> list = new ArrayList<>();
            // An entry that is not a JSON object becomes null in the list, because optJSONObject
            // returns null for it.
            JSONArray array = events(values.get(EVENTS));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optJSONObject(i));
            }
            return list;
        }

        @Override
        public int size() {
            // Counts every array entry, including the ones pendingEvents turns into null.
            return events(values.get(EVENTS)).length();
        }

        @Override
        public JSONObject toJson() {
            // The event array appears here as its stored string, not as nested JSON.
            return new JSONObject(values);
        }
    }

    private final class Writer implements EventWriter {
        private final SharedPreferences.Editor editor;
        private final JSONArray events = new JSONArray();
        /**
         * Number of the oldest stored events to drop at commit, summed over all removeEvents
         * calls.
         */
        private int posted;

        Writer(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        @Override
        public void write(List<BaseMessage> messages) {
            // A message whose fillJson throws is logged and skipped while the rest are still
            // queued; the queued events reach preferences only at commit.
            for (BaseMessage message : messages) {
                JSONObject json = new JSONObject();
                try {
                    message.fillJson(json);
                    events.put(json);
                } catch (JSONException e) {
                    Logger.warn(PreferencesStorage.class.getSimpleName(), e.getMessage(), e);
                }
            }
        }

        @Override
        public void put(String key, String value) {
            editor.putString(key, value);
        }

        @Override
        public void remove(String key) {
            editor.remove(key);
        }

        @Override
        public void removeEvents(int count) {
            // Only counts: removing 2 and then 3 drops the first 5 stored events at commit.
            posted += count;
        }

        // the stored list is read and rewritten under one lock: the posted leave it, the new join it
        @Override
        public void commit() {
            // The lock is the class object, so writers from separate instances in one process also
            // take turns.
            synchronized (PreferencesStorage.class) {
                if (posted > 0 || events.length() > 0) {
                    // Reads the committed stored list, not this writer's staged edits.
                    JSONArray stored = events(preferences.getString(EVENTS, null));
                    // Removing from an empty array returns null instead of throwing, so posting
                    // more events than are stored simply empties the list. For example, 4 stored,
                    // 2 posted and 3 new leave 5 events.
                    for (int i = 0; i < posted; i++) {
                        stored.remove(0);
                    }
                    for (int i = 0; i < events.length(); i++) {
                        stored.put(events.opt(i));
                    }
                    editor.putString(EVENTS, stored.toString());
                }
                // Commits even when the events did not change, so puts and removes alone are still
                // saved.
                editor.commit();
            }
        }

        /**
         * Nothing is released; a writer whose commit was never called leaves its staged changes
         * unsaved.
         */
        @Override
        public void close() {
        }
    }
}
