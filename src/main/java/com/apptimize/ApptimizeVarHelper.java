/*
 * Static accessors expose an ApptimizeVar's default value, name, type and nested type, and
 * getFullName combines type, nested type and name through VariantDecoder.fullName.
 */
package com.apptimize;

public class ApptimizeVarHelper {
    public static <T> T getDefaultValue(ApptimizeVar<T> var) {
        return var.defaultValue;
    }

    public static String getName(ApptimizeVar<?> var) {
        return var.name;
    }

    public static String getType(ApptimizeVar<?> var) {
        return var.type;
    }

    public static String getNestedType(ApptimizeVar<?> var) {
        return var.nestedType;
    }

    public static String getFullName(ApptimizeVar<?> var) {
        return VariantDecoder.fullName(var.type, var.nestedType, var.name);
    }
}
