package com.apptimize;

// Sizes of a ThreadPoolFactory pool.
class PoolSettings {
    int threads = 1;
    long keepAliveSeconds = 30;
}
