/*
 * Decides whether a feature item is enabled by layering rules over the FilterBase value. When the
 * ID filter holds IDs, action records take its result directly. For other items, the settings
 * switch and, for feature flags, the flag state can turn the result off, and forced settings or a
 * true ID filter value can turn it back on. The ID filter, settings and flags come only from the
 * static setters, so all three must be set before convert runs.
 */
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

        // Later checks win, so forced settings or a true ID filter value re-enable items that the
        // two checks above turned off.
        if (settings.isForced()) {
            enabled = true;
        }

        if (idFilter.getValue()) {
            enabled = true;
        }

        return enabled;
    }

    static FlagState setFlags(EnabledFilter filter, FlagState flags) {
        return filter.flags = flags;
    }

    static SettingsState setSettings(EnabledFilter filter, SettingsState settings) {
        return filter.settings = settings;
    }

    static IdSetFilter setIdFilter(EnabledFilter filter, IdSetFilter idFilter) {
        return filter.idFilter = idFilter;
    }
}
