/*
 * Callback that receives a reflected method, its receiver and one argument, and returns a result.
 */
package com.apptimize;

import java.lang.reflect.Method;

interface MethodInvocation {

    Object invoke(Method method, Object caller, Object argument);
}
