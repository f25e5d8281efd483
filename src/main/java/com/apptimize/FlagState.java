package com.apptimize;

// Whether the user falls in the current feature flag's rollout range (bucket from app key, session and flag key).
class FlagState extends FilterBase<FeatureFlag, Boolean> {
    private PayloadWalker walker;

    FlagState() {
        super(FeatureFlag.class, true);
    }

    @Override
    protected Boolean convert(FeatureFlag flag) {
        if (walker == null) {
            return true;
        }
        int bucket = Math.abs((walker.appKey + walker.sessionId + flag.getKey()).hashCode() % 100);
        return flag.includes(bucket);
    }

    static PayloadWalker setWalker(FlagState state, PayloadWalker walker) {
        state.walker = walker;
        return walker;
    }
}
