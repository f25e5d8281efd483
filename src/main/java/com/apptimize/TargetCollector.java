/*
 * Visitor that gathers the guid of each visited action record when the id filter passes and the
 * settings are enabled or forced. Both ids and settings must be set through the static setters
 * before a walk. getNames returns the live set, which keeps growing if the same collector walks
 * again.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Set;

// Collects the guids of the listed variants whose rules let the user in.
class TargetCollector extends EventHandlerBase {
    private IdSetFilter ids;
    private SettingsState settings;
    private final Set<String> names = new HashSet<String>();

    @Override
    public void visit(Element element) {
    }

    @Override
    public boolean visit(ActionRecord actionRecord) {
        if (ids.getValue() && (settings.isEnabled() || settings.isForced())) {
            // A set, so a guid reached twice is kept once.
            names.add(actionRecord.getGuid());
        }
        return true;
    }

    static IdSetFilter setIds(TargetCollector collector, IdSetFilter ids) {
        return collector.ids = ids;
    }

    static SettingsState setSettings(TargetCollector collector, SettingsState settings) {
        return collector.settings = settings;
    }

    static Set<String> getNames(TargetCollector collector) {
        return collector.names;
    }
}
