package com.apptimize;

final class StringUtil {
    // a class name with nested classes joined by '.'
    static String normalize(String className) {
        return className.replace('$', '.');
    }
}
