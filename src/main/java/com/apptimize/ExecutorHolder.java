/*
 * Holds process-wide executors created once at class load: a single-thread scheduler, a
 * single-thread executor, and a thread pool from ThreadPoolFactory named after this class.
 */
package com.apptimize;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

public class ExecutorHolder {
	public final static String simpleName = ExecutorHolder.class.getSimpleName();

	public final static ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

	public final static ExecutorService executor = Executors.newSingleThreadExecutor();

	/**
	 * simpleName is declared above, so static initialisation in textual order has already set it
	 * when the pool is created.
	 */
	public final static ThreadPoolExecutor threadPool = ThreadPoolFactory.create(ExecutorHolder.simpleName, null, new PoolSettings());
}
