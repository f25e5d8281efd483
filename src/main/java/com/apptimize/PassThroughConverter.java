/*
 * Returns each experiment group unchanged, so it can be used wherever a FilterBase converter is
 * required.
 */
package com.apptimize;

class PassThroughConverter extends FilterBase<ExperimentGroup, ExperimentGroup> {
    public PassThroughConverter() {
        super(ExperimentGroup.class, null);
    }

    @Override
    protected ExperimentGroup convert(ExperimentGroup featureItem) {
        return featureItem;
    }
}
