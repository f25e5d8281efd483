/*
 * Holds events in memory and writes them to storage in batches. create schedules a PersistTask
 * every 2000 ms after an initial 2000 ms delay. addEvent appends to the list, and flush writes the
 * whole list through a storage writer, commits, closes the writer and then clears the list. Each
 * method that reads or changes the list asserts that it is running on the scheduler's thread.
 */
package com.apptimize;

import android.os.StrictMode;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/***
 * Buffers events and writes them to disk in batches at a fixed interval.
 */

public class EventBuffer {

    private final AppContext storageFactory;
    private final List<BaseMessage> events = new LinkedList<>();
    private TaskQueue taskQueue;
    private ScheduledFuture<?> flushFuture;


    private EventBuffer(final AppContext storageFactory, final TaskQueue taskQueue) {
        this.storageFactory = storageFactory;
        this.taskQueue = taskQueue;
    }

    /**
     * Creates an {@link EventBuffer}
     *
     * @param storageFactory storageFactory
     * @return the buffer
     */
    public static EventBuffer create(final AppContext storageFactory, final TaskQueue taskQueue, final ScheduledExecutorService executor) {
        final EventBuffer eventBuffer = new EventBuffer(storageFactory, taskQueue);
        // The future is kept so that stopFlushing can cancel it; cancel(false) lets a persist that
        // is already running finish.
        eventBuffer.flushFuture = executor.scheduleWithFixedDelay(new PersistTask(storageFactory, eventBuffer), 2000L, 2000L, TimeUnit.MILLISECONDS);
        return eventBuffer;
    }

    public synchronized void stopFlushing() {
        flushFuture.cancel(false);
    }

    public synchronized void addEvent(BaseMessage event) {
        taskQueue.getScheduler().assertOnThread();

        events.add(event);
    }

    public synchronized int pendingCount() {
        taskQueue.getScheduler().assertOnThread();

        return events.size();
    }

    /**
     * Flushes events to disk
     */
    public synchronized void flush() {
        taskQueue.getScheduler().assertOnThread();

        if (events.isEmpty()) {
            return;
        }

        // Temporarily permits disk writes on this thread under StrictMode; the finally restores
        // the previous policy even if the write throws.
        final StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            final EventWriter writer = storageFactory.getStorage().openWriter();
            try {
                writer.write(events);
                writer.commit();
            } finally {
                writer.close();
            }
        } finally {
            StrictMode.setThreadPolicy(policy);
        }

        // Cleared only after commit and close succeed; if writing throws, the events stay in the
        // list for the next flush.
        events.clear();
    }

    /**
     * Writes into a writer owned by the caller, without committing, closing or clearing, and
     * without taking the object lock.
     */
    public void flushTo(EventWriter writer) {
        taskQueue.getScheduler().assertOnThread();

        if (events.isEmpty()) {
            return;
        }

        writer.write(events);
    }

    public void clear() {
        taskQueue.getScheduler().assertOnThread();

        events.clear();
    }
}
