package com.apptimize;

class QueueFlushTask extends BaseTask {
	final AppContext env;
	final FlushController outer;

	QueueFlushTask(FlushController apptim, AppContext env) {
		super();
		this.outer = apptim;
		this.env = env;
	}

	@Override
	public void run() {
		if (!env.status().isEnabled()) {
			return;
		}

		// now we know we're enabled, so actually flush.
		if (outer.queue != null) {
			outer.queue.flush();
		}
	}

}
