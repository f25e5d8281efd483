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

    static FlagState _access$1002(EnabledFilter filter, FlagState flags) {
        return filter.flags = flags;
    }

    static SettingsState _access$1102(EnabledFilter filter, SettingsState settings) {
        return filter.settings = settings;
    }

    static IdSetFilter _access$1202(EnabledFilter filter, IdSetFilter idFilter) {
        return filter.idFilter = idFilter;
    }
}
