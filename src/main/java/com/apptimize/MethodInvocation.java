package com.apptimize;

import java.lang.reflect.Method;

interface MethodInvocation {

    Object handle(Method method, Object caller, Object argument);
}
