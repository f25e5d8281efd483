/*
 * Registers three ProgressBar bindings with a view event registry: two integer-valued ones
 * converted by IntegerNumberConverter and one boolean-valued one. Each binding pairs a name with a
 * ProgressBar method found by name and parameter type. All names and method names come from a
 * six-entry string table that is filled once at class load, before register can run.
 */
package com.apptimize;

import android.widget.ProgressBar;

public class ProgressBarBinder {
	private static final String[] strings;

	static {
		// Fills slots 0 to 5 in order, one per outer pass: the first pass (next is -1) stores slot
		// 0, each case k stores slot k+1 and sets index to k+2, and case 4 stores slot 5 and
		// publishes the table.
		String[] table = new String[6];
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
								key = 82;
								break;
							case 1:
								key = 125;
								break;
							case 2:
								key = 102;
								break;
							case 3:
								key = 24;
								break;
							default:
								key = 7;
								break;
						}
						// The key for a character depends on pos modulo 5, so pos has to advance
						// exactly once per character.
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
					switch (current) {
						case 0:
							target[index] = decoded;
							target = table;
							index = 2;
							encoded = "";
							next = 1;
							continue outer;
						case 1:
							target[index] = decoded;
							target = table;
							index = 3;
							encoded = "";
							next = 2;
							continue outer;
						case 2:
							target[index] = decoded;
							target = table;
							index = 4;
							encoded = "";
							next = 3;
							continue outer;
						case 3:
							target[index] = decoded;
							target = table;
							index = 5;
							encoded = "";
							next = 4;
							continue outer;
						case 4:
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

	public static void register(ViewEventRegistry registry) {
		// Table entries are used out of order: slot 5 names the first binding and slot 0 names its
		// method, which is looked up with the primitive int parameter type.
		registry.registerAndBind(Binding.create(strings[5], BindingMode.INTEGER, new IntegerNumberConverter(), MethodLookup.find(ProgressBar.class, Integer.TYPE, strings[0])));
		registry.registerAndBind(Binding.create(strings[1], BindingMode.INTEGER, new IntegerNumberConverter(), MethodLookup.find(ProgressBar.class, Integer.TYPE, strings[3])));
		// The third binding uses BOOLEAN mode, a converter ConverterFactory makes for Boolean, and
		// a method looked up with the primitive boolean parameter type.
		registry.registerAndBind(Binding.create(strings[2], BindingMode.BOOLEAN, ConverterFactory.forClass(Boolean.class), MethodLookup.find(ProgressBar.class, Boolean.TYPE, strings[4])));
	}
}
