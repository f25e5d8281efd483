/*
 * When run, flushes the EventBuffer, but only while the AppContext status reports enabled;
 * otherwise it does nothing.
 */
package com.apptimize;

final class PersistTask extends BaseTask {
	final AppContext env;
	final EventBuffer persister;

	PersistTask(AppContext env, EventBuffer persister) {
		super();
		this.env = env;
		this.persister = persister;
	}

	@Override
	public void run() {
		if (!env.status().isEnabled()) {
			return;
		}
		persister.flush();
	}
}
