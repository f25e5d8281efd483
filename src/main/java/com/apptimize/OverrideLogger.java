/*
 * Writes one debug line, under the view node tag, with the binding's name and the setter method.
 */
package com.apptimize;

import java.lang.reflect.Method;

final class OverrideLogger {
    static void log(Binding binding, Method set) {
        Logger.debug(ViewNode.TAG, binding.getName() + ' ' + set);
    }
}
