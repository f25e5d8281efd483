package com.apptimize;

// Options for ViewDescriptor.compare; the defaults.
class ComparisonOptions {
    ComparisonOptions() {
    }
}
