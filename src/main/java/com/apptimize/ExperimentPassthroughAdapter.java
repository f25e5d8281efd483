package com.apptimize;

class ExperimentPassthroughAdapter extends FilterBase<ActionRecord, ActionRecord> {

    public ExperimentPassthroughAdapter() {
        super(ActionRecord.class, null);
    }

    @Override
    protected ActionRecord identity(ActionRecord experiment) {
        return experiment;
    }

}
