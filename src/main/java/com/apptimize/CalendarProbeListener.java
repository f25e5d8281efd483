package com.apptimize;

import java.lang.reflect.Method;

/**
 * Self-test probe: the hooked calendar method was seen.
 */
class CalendarProbeListener extends MethodListener {
    @Override
    public void invoke(Method method, Object caller, Object[] args) {
        RuntimeHooks.skipLoop = true;
    }
}
