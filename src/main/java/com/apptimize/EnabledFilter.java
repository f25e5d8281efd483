package com.apptimize;

class EnabledFilter extends FilterBase<FeatureItem, Boolean> {
    private IdSetFilter idFilter;
    private SettingsState settings;
    private FlagState flags;

    public EnabledFilter() {
        super(FeatureItem.class, true);
    }

    @Override
    protected Boolean convert(FeatureItem featureItem) {
        if (idFilter.hasIds() && featureItem instanceof ActionRecord) {
            return idFilter.isEnabled();
        }

        boolean enabled = getValue();

        if (!settings.isEnabled()) {
            enabled = false;
        }

        if (featureItem instanceof FeatureFlag && !flags.getValue()) {
            enabled = false;
        }

        if (settings.isForced()) {
            enabled = true;
        }

        if (idFilter.getValue()) {
            enabled = true;
        }

        return enabled;
    }
}
