/*
 * A FilterBase whose convert step returns each ActionRecord as is, so records pass through without
 * any conversion.
 */
package com.apptimize;

class ExperimentPassthroughAdapter extends FilterBase<ActionRecord, ActionRecord> {

    public ExperimentPassthroughAdapter() {
        super(ActionRecord.class, null);
    }

    @Override
    protected ActionRecord convert(ActionRecord experiment) {
        return experiment;
    }

}
