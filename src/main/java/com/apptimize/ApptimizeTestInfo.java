package com.apptimize;

// The test and variant a user was enrolled in, as handed to the enrollment listener.
public class ApptimizeTestInfo {
    private final long testId;
    private final String testName;
    private final long variantId;

    ApptimizeTestInfo(long testId, String testName, long variantId) {
        this.testId = testId;
        this.testName = testName;
        this.variantId = variantId;
    }

    public long getTestId() {
        return testId;
    }

    public String getTestName() {
        return testName;
    }

    public long getVariantId() {
        return variantId;
    }
}
