package com.apptimize;

import java.lang.reflect.Method;

final class EnableFlagHandler extends MethodListener {
	@Override
	public void invoke(Method method, Object caller, Object[] args) {
		RuntimeHooks.checkResult = true;
	}

	// The self-test's probed method: reached only when the hook let the call through.
	private static void probe(String value) {
		RuntimeHooks.checkPassed = true;
	}

	static void callProbe(String value) {
		probe(value);
	}
}
