package com.apptimize;

import java.util.concurrent.Future;

// Sends what was tracked to the server now.
abstract class Tracker {
    abstract Future<?> flush();
}
