/*
 * Per-thread CallState slot: a thread's first get() without an earlier set() creates a fresh
 * CallState(null).
 */
package com.apptimize;

class ThreadLocalStore extends ThreadLocal<CallState> {
	final ActiveCallCounter counter;

	ThreadLocalStore(ActiveCallCounter counter) {
		this.counter = counter;
	}

	@Override
	public CallState initialValue() {
		return new CallState(null);
	}
}
