/*
 * Reacts to an intercepted method call on an AdapterView by looking up that view's tracker in the
 * helper's tracker registry. When the tracker is an AdapterViewNode, the view is bound to it at
 * once and a refresh of the node is posted to the helper's UI queue. A missing tracker or one of
 * another type only produces a log line built from a two-entry string table that is filled once at
 * class load.
 */
package com.apptimize;

import android.widget.AdapterView;

import java.lang.reflect.Method;

class AdapterViewHandler extends MethodListener {
	/**
	 * Message templates used by invoke: slot 1 prefixes the missing-tracker warning and slot 0 is
	 * the format for the wrong-type error.
	 */
	private static final String[] strings;
	final AdapterViewHelper helper;

	static {
		// Fills the two slots one per outer pass: the first pass (next is -1) stores slot 0 and
		// moves to slot 1, and the second pass (current is 0) stores slot 1 and publishes the
		// table.
		String[] table = new String[2];
		String[] target = table;
		int index = 0;
		String encoded = "";
		int next = -1;
		outer: while (true) {
			int current = next;
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int pos = 0;
			int limit = length;
			char[] buffer = chars;
			int state;
			// Each character is rewritten once, one per trip through the inner state loop, until
			// pos reaches limit; a zero-length array goes straight to conversion.
			if (length == 1) {
				state = 0;
			} else {
				state = 1;
			}
			while (true) {
				if (state == 0) {
					char[] work = buffer;
					int at = pos;
					while (true) {
						char ch = work[at];
						int key;
						switch (pos % 5) {
							case 0:
								key = 31;
								break;
							case 1:
								key = 12;
								break;
							case 2:
								key = 4;
								break;
							case 3:
								key = 10;
								break;
							default:
								key = 89;
								break;
						}
						work[at] = (char) (ch ^ key);
						pos++;
						if ((limit = limit) != 0) {
							break;
						}
						work = buffer;
						at = limit;
					}
					state = 1;
					continue;
				}
				if ((limit = limit) <= pos) {
					String decoded = new String(buffer).intern();
					int at = limit;
					// current records which pass this is, so the switch knows whether the slot
					// just written was the last one.
					switch (current) {
						case 0:
							target[index] = decoded;
							strings = table;
							break outer;
						default:
							target[index] = decoded;
							target = table;
							index = 1;
							encoded = "";
							next = 0;
							continue outer;
					}
				}
				state = 0;
			}
		}
	}

	AdapterViewHandler(AdapterViewHelper helper) {
		this.helper = helper;
	}

	@Override
	public void invoke(Method method, Object caller, Object[] args) {
		// Calls whose receiver is not an AdapterView are ignored.
		if (caller instanceof AdapterView) {
			AdapterView view = (AdapterView)caller;
			ViewTracker tracker = this.helper.trackers.getTracker(view);
			// With no tracker registered for the view, only a warning is logged and nothing is
			// bound or refreshed.
			if (tracker == null) {
				Logger.warn(AdapterViewHelper.TAG, strings[1] + view);
			} else if (tracker instanceof AdapterViewNode) {
				AdapterViewNode node = (AdapterViewNode)tracker;
				// bind runs synchronously on the calling thread before the refresh is posted, so
				// the queued runnable is created after the binding step has finished.
				this.helper.bind(view, node);
				this.helper.uiQueue.post(new AdapterViewRefreshRunnable(this, node));
			} else {
				// Any other tracker type is logged as an error, with the tracker and then the view
				// passed as the format arguments.
				Logger.error(AdapterViewHelper.TAG, String.format(strings[0], new Object[]{tracker, view}));
			}
		}
	}
}
