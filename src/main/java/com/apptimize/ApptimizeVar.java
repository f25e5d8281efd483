package com.apptimize;

// A dynamic variable: its value is the enrolled variant's, else the default.
public class ApptimizeVar<T> {
    // The string variables' type name: hidden, as the engine's StringValue type.
    static final String STRING_TYPE = "";

    final T defaultValue;
    final String name;
    final String type;
    final String nestedType;
    private Debug<T> reader;

    private ApptimizeVar(String name, String type, String nestedType, T defaultValue) {
        this.name = name;
        this.type = type;
        this.nestedType = nestedType;
        this.defaultValue = defaultValue;
    }

    public static ApptimizeVar<String> createString(String name, String defaultValue) {
        ApptimizeVar<String> var = new ApptimizeVar<String>(name, STRING_TYPE, null, defaultValue);
        Apptimize sdk = Apptimize.instance;
        var.reader = new StringVarValue(defaultValue, ApptimizeVarHelper.getFullName(var), sdk == null ? null : sdk.options);
        return VariableRegistry.register(var);
    }

    public T value() {
        return reader.getValue();
    }
}
