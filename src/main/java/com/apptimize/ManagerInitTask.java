package com.apptimize;

import android.app.Application;
import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

final class ManagerInitTask extends Settings {
	final Context appCtx;
	final Context ctx;
	final AtomicReference managerReference;

	ManagerInitTask(Context param, Context param1, AtomicReference param2) {
		appCtx = param;
		ctx = param1;
		managerReference = param2;
	}

	@Override
	public void run() {
		AppLifecycleTracker tracker = new AppLifecycleTracker(
				(Application) appCtx, ctx.getClassLoader());
		managerReference.set(tracker);
	}
}
