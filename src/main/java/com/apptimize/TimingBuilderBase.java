/*
 * Fluent builder base for TimingPayload holding two long values, a timeout and a delay, both 0
 * unless set; build() passes the builder to the payload.
 */
package com.apptimize;

public abstract class TimingBuilderBase<T extends TimingBuilderBase<T>> extends AbstractBuilder<T, TimingPayload> {
	long timeoutMillis;
	long delayMillis;

	public TimingBuilderBase(BuilderContext context) {
		super(context);
	}

	public T setTimeoutMillis(long timeoutMillis) {
		this.timeoutMillis = timeoutMillis;
		return self();
	}

	public T setDelayMillis(long delayMillis) {
		this.delayMillis = delayMillis;
		return self();
	}

	@Override
	public TimingPayload build() {
		return new TimingPayload(this);
	}
}
