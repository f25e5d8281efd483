/*
 * Keeps registered entries, each a parser plus a ValueSetter, and moves their values between
 * memory and the storage from dbProvider. loadAll reads every key through one reader and hands the
 * parsed values to the setters only after the reader is done. saveAll takes a snapshot of the
 * values under lock and then puts or removes keys through a writer. Delayed saves go through a
 * DelayedRunner running RefreshTask. disable() turns loadAll and saveAll into no-ops, while
 * removeEntry and scheduleFlush check only the scheduler's isEnabled.
 */
package com.apptimize;

import android.os.StrictMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersistentStore {
    private final String tag = PersistentStore.class.getSimpleName();
    /**
     * Synchronized on while saveAll takes its snapshot, and told through onSaved after a write
     * commits.
     */
    private final PersistentComponent lock;
    private final AppContext dbProvider;
    private List<PersistentEntry<?>> entries = new ArrayList<>();
    private TaskQueue taskQueue;
    private boolean disabled = false;
    private final DelayedRunner flushTimer;
    public static Parser<JSONObject> objectCodec;
    public static Parser<JSONArray>arrayCodec;
    public static Parser<Long> longCodec;

    public PersistentStore(PersistentComponent lock, AppContext dbProvider, TaskQueue taskQueue) {
        this.lock = lock;
        this.dbProvider = dbProvider;
        this.taskQueue = taskQueue;
        this.flushTimer = taskQueue.getRegistry().schedule(new RefreshTask(this));
    }

    /**
     * Duplicate keys are allowed. On load both entries get the same stored text, and on save the
     * later entry's value wins in the map.
     */
    public <T> void register(Parser<T> parser, ValueSetter<T> setter) {
        PersistentEntry it = new PersistentEntry(null);
        it.parser = parser;
        it.setter = setter;
        entries.add(it);
    }

    public void loadAll() {
        if (disabled) return;

        final Map<String, String> rawEntries = new HashMap<>();

        // Allows disk writes on this thread and returns the previous policy, which the finally
        // block restores even if reading throws.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            EventStore reader = dbProvider.getStorage().openReader();
            try {
                for (PersistentEntry<?> entry : entries) {
                    rawEntries.put(entry.setter.key(), reader.lookup(entry.setter.key()));
                }
                // commit runs in the finally block even if a lookup or clear throws.
                reader.clear();
            } finally {
                reader.commit();
            }
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }

        for (PersistentEntry it : entries) {
            // Parsing and setting happen after storage is released and the policy is restored, so
            // setters run outside the disk-write allowance.
            restoreEntry(rawEntries.get(it.setter.key()), it);
        }

    }

    private <T> void restoreEntry(String text, PersistentEntry<T> entry) {
        try {
            T value = null;
            // A missing key leaves text null, so the setter receives null.
            if (text != null)
                value = entry.parser.parse(text);

            entry.setter.set(value);
        } catch (JSONException error) {
            Logger.d(tag, messages[1] + entry.setter.key(), error);
        } catch (NumberFormatException error) {
            Logger.d(tag, messages[2] + entry.setter.key(), error);
        }
    }

    final void saveAll() {
        if (disabled) return;
        // Saving needs both this store to be enabled and the scheduler to be enabled.
        if (!taskQueue.getScheduler().isEnabled()) return;

        final Map<String, String> values = new HashMap<>();

        synchronized (lock) {
            for (PersistentEntry<?> it : entries) {
                // Defaults map to null, which later removes the key, so a default value never
                // stays stored.
                if (!it.setter.isDefault()) {
                    try {
                        Object value = it.setter.get();
                        // A null value also maps to null and removes the key. For example, A is
                        // default and B holds 5, giving {A:null, B:"5"}, so A is removed and B is
                        // put as "5".
                        String text = value == null ? null : value.toString();
                        values.put(it.setter.key(), text);
                    } catch (JSONException error) {
                        // A failed get is logged and reported as PERSIST_ERROR. The key stays out
                        // of the map, so its stored value is neither rewritten nor removed.
                        Logger.d(tag, messages[0] + it.setter.key(), error);

                        taskQueue.getHost().report(EventType.PERSIST_ERROR, new PersistError(this, it, error));
                    }
                } else {
                    values.put(it.setter.key(), null);
                }
            }
        }

        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            EventWriter writer = dbProvider.getStorage().openWriter();
            try {
                for (Map.Entry<String, String> entry : values.entrySet()) {
                    if (entry.getValue() != null) {
                        writer.put(entry.getKey(), entry.getValue());
                    } else {
                        writer.remove(entry.getKey());
                    }
                }
                writer.commit();
                // onSaved is reached only after commit returns. If commit throws, close still runs
                // but onSaved is skipped.
                lock.onSaved();
            } finally {
                writer.close();
            }
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    public void removeEntry(String key) {
        // Unlike saveAll, this ignores the disabled flag.
        if (taskQueue.getScheduler().isEnabled()) {
            StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
            try {
                EventWriter writer = dbProvider.getStorage().openWriter();
                try {
                    writer.remove(key);
                    writer.commit();
                } finally {
                    writer.close();
                }
            } finally {
                StrictMode.setThreadPolicy(oldPolicy);
            }
        }
    }

    public void scheduleFlush(long ttl) {
        // The ttl goes straight to scheduleAfter. When the scheduler is off, nothing is scheduled.
        if (taskQueue.getScheduler().isEnabled())
            this.flushTimer.scheduleAfter(ttl);
    }

    public void requestFlush() {
        // Uses a fixed delay of 2000 in the units scheduleAfter takes.
        scheduleFlush(2000L);
    }

    public void disable() {
        disabled = true;
    }

    /**
     * Slot 0 is the save-failure log prefix, slot 1 the JSON parse failure and slot 2 the
     * number-format failure, each followed by the key.
     */
    private static final String[] messages = {"", "", ""};
    // Decodes the XOR-obfuscated strings.
    static {
        // Each character is XORed with the key chosen by its index mod 5 and then interned into
        // slot 0. The next two loops do the same for slots 1 and 2.
        char[] data = "".toCharArray();

        for (int i = 0, size = data.length; i < size; i++) {
            char c = data[i];
            switch (i % 5) {
                case  0:
                    c ^= 51;
                    break;
                case  1:
                    c ^= 121;
                    break;
                case  2:
                    c ^= 69;
                    break;
                case  3:
                    c ^= 60;
                    break;
                default:
                    c ^= 10;
                    break;
            }
            data[i] = c;
            if (size <= i + 1) {
                int index = 0;
                String str = new String(data);
                messages[index] = str.intern();
                break;
            }
        }

        char[] data1 = "".toCharArray();

        for (int i = 0, size = data1.length; i < size; i++) {
            char c = data1[i];
            switch (i % 5) {
                case  0:
                    c ^= 51;
                    break;
                case  1:
                    c ^= 121;
                    break;
                case  2:
                    c ^= 69;
                    break;
                case  3:
                    c ^= 60;
                    break;
                default:
                    c ^= 10;
                    break;
            }
            data1[i] = c;
            if (size <= i + 1) {
                int index = 1;
                String str = new String(data1);
                messages[index] = str.intern();
                break;
            }
        }

        char[] data2 = "".toCharArray();

        for (int i = 0, size = data2.length; i < size; i++) {
            char c = data2[i];
            switch (i % 5) {
                case  0:
                    c ^= 51;
                    break;
                case  1:
                    c ^= 121;
                    break;
                case  2:
                    c ^= 69;
                    break;
                case  3:
                    c ^= 60;
                    break;
                default:
                    c ^= 10;
                    break;
            }
            data2[i] = c;
            if (size <= i + 1) {
                int index = 2;
                String str = new String(data2);
                messages[index] = str.intern();
                break;
            }
        }
        // The shared codecs are set after the messages, in the same static block.
        objectCodec = new JsonParser();
        arrayCodec = new JsonArrayCodec();
        longCodec = new LongCodec();
    }
}
