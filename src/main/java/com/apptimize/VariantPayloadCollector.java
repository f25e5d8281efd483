/*
 * Logs each action record's id with the current settings and filter values. The record is then
 * added to the list when a list was given and the enabled filter holds. The settings, id and
 * enabled filters come through the static setters before visiting; a missing one makes visit throw
 * NullPointerException.
 */
package com.apptimize;

import java.util.Arrays;
import java.util.List;

// Traces each variant decision (rules, forced, listed, enabled) and keeps the enabled records when given a list.
class VariantPayloadCollector extends EventHandlerBase {
    private final List<ActionRecord> records;
    private SettingsState settings;
    private IdSetFilter ids;
    private EnabledFilter enabled;

    VariantPayloadCollector(List<ActionRecord> records) {
        this.records = records;
    }

    @Override
    public void visit(Element element) {
    }

    @Override
    public boolean visit(ActionRecord actionRecord) {
        // The log line is built before the list check, so it runs for every record visited.
        Logger.verbose(ApptimizeCore.CLASS_TAG, String.valueOf(Arrays.asList(actionRecord.getId(), settings.isEnabled(),
                settings.isForced(), ids.getValue(), enabled.getValue())));
        // A null list makes this a logging-only pass.
        if (records != null && enabled.getValue()) {
            records.add(actionRecord);
        }
        return true;
    }

    static SettingsState setSettings(VariantPayloadCollector collector, SettingsState settings) {
        return collector.settings = settings;
    }

    static IdSetFilter setIds(VariantPayloadCollector collector, IdSetFilter ids) {
        return collector.ids = ids;
    }

    static EnabledFilter setEnabled(VariantPayloadCollector collector, EnabledFilter enabled) {
        return collector.enabled = enabled;
    }
}
