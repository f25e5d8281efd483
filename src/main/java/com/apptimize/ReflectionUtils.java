package com.apptimize;

import java.lang.reflect.Method;

/**
 * Reflection lookups.
 */
class ReflectionUtils {
    // The declared method of the class or its nearest superclass, made accessible.
    static Method findMethod(Class<?> cls, String name, Class<?>... args) throws NoSuchMethodException {
        for (Class<?> type = cls; type != null; type = type.getSuperclass()) {
            try {
                Method method = type.getDeclaredMethod(name, args);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException ignored) {
            }
        }
        throw new NoSuchMethodException(cls.getName() + "." + name);
    }
}
