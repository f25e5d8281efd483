package com.apptimize;

// A namespace of stored values: keys carry its prefix.
enum KeyScope {
    DEFAULT("");  // hidden prefix

    private final String prefix;

    KeyScope(String prefix) {
        this.prefix = prefix;
    }

    String getPrefix() {
        return prefix;
    }

    // The key without the prefix, or null when the key is not in this namespace.
    String getUnqualifiedKey(String key) {
        return key.startsWith(prefix) ? key.substring(prefix.length()) : null;
    }
}
