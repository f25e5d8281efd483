/*
 * For an experiment group, records each chosen winner that is a VariantState in the variables map,
 * and the group's id in experimentIds, both under the state's serialized form. Every winner also
 * appends its styles. The group source and settings come through the static setters and must be
 * set before visit runs, or visit throws NullPointerException.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;

// Collects the values of experiments whose winner was chosen.
class VariantCollector extends EventHandlerBase {
    private final Map<String, VariantState> variables;
    private final Map<String, Long> experimentIds;
    private final List<VariantValue> styles;
    private final TaskQueue taskQueue;
    private PassThroughConverter group;
    private SettingsState settings;

    VariantCollector(Map<String, VariantState> variables, Map<String, Long> experimentIds, List<VariantValue> styles, TaskQueue taskQueue) {
        this.variables = variables;
        this.experimentIds = experimentIds;
        this.styles = styles;
        this.taskQueue = taskQueue;
    }

    @Override
    public void visit(Element element) {
    }

    @Override
    public boolean visit(ExperimentGroup experimentGroup) {
        // The group is read from the converter, not from the visited argument.
        ExperimentGroup current = group.getValue();
        // Nothing is collected when there are no winners, or when settings are neither enabled nor
        // forced.
        if (current.getWinners() == null || !(settings.isEnabled() || settings.isForced())) {
            return false;
        }
        for (EventBase winner : current.getWinners()) {
            if (winner instanceof VariantState) {
                VariantState state = (VariantState) winner;
                variables.put(state.toSerialized(), state);
                experimentIds.put(state.toSerialized(), current.getId());
            }
            // Styles are appended for every winner, including winners that are not a VariantState.
            winner.appendStyles(styles);
        }
        return false;
    }

    /**
     * Returns the value it assigns.
     */
    static PassThroughConverter setGroup(VariantCollector collector, PassThroughConverter group) {
        return collector.group = group;
    }

    static SettingsState setSettings(VariantCollector collector, SettingsState settings) {
        return collector.settings = settings;
    }
}
