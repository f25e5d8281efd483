/*
 * Fluent builder base for LongValuePayload that collects a minimum delay, a maximum delay and an
 * interval, each 0 unless set; setters do not compare minimum with maximum, so build() passes
 * whatever was set.
 */
package com.apptimize;

public abstract class LongValueBuilder<T extends LongValueBuilder<T>> extends AbstractBuilder<T, LongValuePayload> {
	long interval;
	long maxDelay;
	long minDelay;

	public LongValueBuilder(BuilderContext context) {
		super(context);
	}

	public T setMinDelay(long minDelay) {
		this.minDelay = minDelay;
		return self();
	}

	public T setMaxDelay(long maxDelay) {
		this.maxDelay = maxDelay;
		return self();
	}

	public T setInterval(long interval) {
		this.interval = interval;
		return self();
	}

	@Override
	public LongValuePayload build() {
		return new LongValuePayload(this);
	}
}
