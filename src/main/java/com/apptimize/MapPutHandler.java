/*
 * After an intercepted call returns, records the non-null result's position, taken from the call's
 * second argument when that is an Integer, in the helper's position map, then tells the helper's
 * position listeners.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.Iterator;

class MapPutHandler extends MethodListener {
	final ViewHelper helper;

	MapPutHandler(ViewHelper helper) {
		this.helper = helper;
	}

	@Override
	public void onInvoke(Method method, Object caller, Object[] args, Object results) {
		int guard = ViewTrackerFactory.instanceCount;
		// Calls with fewer than two arguments, a null result, or a second argument that is not an
		// Integer are ignored.
		if (results != null && args.length >= 2 && args[1] != null && (args[1] instanceof Integer)) {
			this.helper.positions.put(results, (Integer)args[1]);
			Iterator it = this.helper.positionListeners.iterator();
			// The loop repeats only while the instanceCount read before it was 0; otherwise just
			// the first listener is notified.
			do {
				if (!it.hasNext()) {
					break;
				}
				((PositionListener)it.next()).onPosition(results, (Integer)args[1]);
			} while (guard == 0);
		}
	}
}
