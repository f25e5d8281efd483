package com.apptimize;

/**
 * Why the device is reported as not supported by the runtime hooks (detail of DEVICE_SUPPORTED).
 */
public class SupportReason {
    public final String reason;

    SupportReason(String reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        return reason;
    }
}
