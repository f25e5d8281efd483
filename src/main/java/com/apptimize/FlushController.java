package com.apptimize;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

// Writes the buffered events to storage on the buffer's thread, then has the uploader post them.
class FlushController extends Tracker {
    final EventBuffer queue;
    private final AppContext env;
    final LooperHost host;
    private final ScheduledExecutorService thread;

    FlushController(EventBuffer queue, AppContext env, LooperHost host, ScheduledExecutorService thread) {
        this.queue = queue;
        this.env = env;
        this.host = host;
        this.thread = thread;
    }

    @Override
    Future<?> flush() {
        thread.execute(new QueueFlushTask(this, env));
        return thread.submit(host::flush);
    }
}
