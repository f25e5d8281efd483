/*
 * Builds a thread pool whose core and maximum sizes both equal the configured thread count, backed
 * by an unbounded queue, with daemon threads unless a factory is supplied.
 */
package com.apptimize;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

class ThreadPoolFactory {
    // A pool of daemon threads named after the owner, unless a factory is given.
    static ThreadPoolExecutor create(final String name, ThreadFactory factory, PoolSettings settings) {
        if (factory == null) {
            // One counter serves every thread this factory makes, so threads are named owner-1,
            // owner-2 and so on.
            final AtomicInteger count = new AtomicInteger();
            factory = new ThreadFactory() {
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
                    thread.setDaemon(true);
                    return thread;
                }
            };
        }
        ThreadPoolExecutor pool = new ThreadPoolExecutor(settings.threads, settings.threads,
                settings.keepAliveSeconds, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), factory);
        // Lets core threads end after the keep-alive idle time, so an idle pool holds no threads.
        // keepAliveSeconds must be above zero, or this call throws IllegalArgumentException.
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }
}
