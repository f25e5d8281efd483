package com.apptimize;

// A value request of a style or variable: its value type (a scheme key of ImageLoader), the raw
// value and the namespace the value may be nested under.
public class UriRequest {
    private final String type;
    private final Object value;
    private final String namespace;

    public UriRequest(String type, Object value, String namespace) {
        this.type = type;
        this.value = value;
        this.namespace = namespace;
    }

    public String getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    public String getNamespace() {
        return namespace;
    }
}
