/*
 * Reaches one property of a view class by reflection, given the value class and a property suffix.
 * The setter is looked up as "set" plus the suffix, taking one argument of the value class. The
 * getter is looked up as "is" or "get" plus the suffix, with no arguments. The method is looked up
 * again on every call, and each reflection failure is rethrown as a GuardException carrying the
 * failure's text.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

// Finds and calls the setter (and getter) named by a property suffix on a view class.
public class MethodLookup<V, T> {
    private final Class viewClass;
    private final Class valueClass;
    private final String suffix;

    public MethodLookup(Class viewClass, Class valueClass, String suffix) {
        this.viewClass = viewClass;
        this.valueClass = valueClass;
        this.suffix = suffix;
    }

    public static <V, T> MethodLookup<V, T> find(Class viewClass, Class valueClass, String suffix) {
        return new MethodLookup<V, T>(viewClass, valueClass, suffix);
    }

    public Class getViewClass() {
        return viewClass;
    }

    public Method getMethod() throws NoSuchMethodException {
        return resolveMethod();
    }

    public Method resolveMethod() throws NoSuchMethodException {
        // getMethod matches parameter types exactly, so suffix "Alpha" with float.class finds only
        // a public setAlpha(float), not setAlpha(Float).
        return viewClass.getMethod("set" + suffix, valueClass);
    }

    public void applyValue(T target, V value) {
        try {
            getMethod().invoke(target, value);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            throw new GuardException(String.valueOf(e));
        }
    }

    V readValue(T target) {
        try {
            // Only the primitive boolean class selects the "is" prefix; Boolean.class still looks
            // for a get method.
            String prefix = valueClass == boolean.class ? "is" : "get";
            return (V) viewClass.getMethod(prefix + suffix).invoke(target);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            throw new GuardException(String.valueOf(e));
        }
    }
}
