package com.apptimize;

import java.lang.reflect.Method;

/**
 * Self-test probe: the hooked calendar method reached through reflection was seen.
 */
class CalendarAccessProbeListener extends MethodListener {
    @Override
    public void invoke(Method method, Object caller, Object[] args) {
        RuntimeHooks.skipLoop = true;
    }
}
