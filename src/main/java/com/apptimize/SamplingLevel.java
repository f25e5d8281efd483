package com.apptimize;

/**
 * Sampling tiers: the stored value and the share of devices each tier takes.
 */
public enum SamplingLevel {
    UNSET(0, 0.0),
    DISABLED(1, 0.0),
    ACTIVE(2, 1.0),
    ENABLED(3, 0.1),
    NOT_SAMPLED(4, 0.0),
    SAMPLED(5, 0.01);

    private final int value;
    private final double fraction;

    SamplingLevel(int value, double fraction) {
        this.value = value;
        this.fraction = fraction;
    }

    public int getValue() {
        return value;
    }

    public double getFraction() {
        return fraction;
    }
}
