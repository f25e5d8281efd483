package com.apptimize;

/**
 * What the host says about this device when SamplingState picks its tier; subclass to state otherwise.
 * By default the device is sampled, and eligible when its Android version can run the hooks.
 */
public class SamplingConditions {
    // The tier is decided without sampling (stored value, else eligibility).
    public boolean skipsSampling() {
        return false;
    }

    public boolean isEligible() {
        return RuntimeHooks.isLollipop() && !RuntimeHooks.isAfterAndroid10();
    }
}
