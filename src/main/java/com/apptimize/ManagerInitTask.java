/*
 * Builds an AppLifecycleTracker from the application context and the other context's class loader.
 * It publishes the tracker through the shared AtomicReference so the caller can read it once the
 * task has run.
 */
package com.apptimize;

import android.app.Application;
import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

final class ManagerInitTask extends BaseTask {
	final Context appCtx;
	final Context ctx;
	final AtomicReference managerReference;

	ManagerInitTask(Context appContext, Context context, AtomicReference reference) {
		appCtx = appContext;
		ctx = context;
		managerReference = reference;
	}

	@Override
	public void run() {
		// appCtx must be an Application; otherwise the cast throws ClassCastException.
		AppLifecycleTracker tracker = new AppLifecycleTracker(
				(Application) appCtx, ctx.getClassLoader());
		managerReference.set(tracker);
	}
}
