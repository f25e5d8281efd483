package com.apptimize;

// Named values that LOOKUP rules test.
interface ValueResolver {
    boolean has(String key);

    Object resolve(String key);
}
