package com.apptimize;

import java.lang.reflect.Method;

final class EnableFlagHandler extends MethodListener {
	@Override
	public void invoke(Method method, Object caller, Object[] args) {
		RuntimeHooks.checkResult = true;
	}
}
