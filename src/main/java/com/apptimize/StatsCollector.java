/*
 * Visitor that fills caller-supplied collections during a tree walk, but only while the enabled
 * filter passes. Action records add their ids and copy any matching group into keptGroups. Variant
 * decoders register VariantState variables, map them to the current record's id, and append their
 * styles. The record and enabled filter are assigned through the static setters and are
 * dereferenced without null checks, so both must be set before a walk.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

// Collects what the user is enrolled in: variant ids, their results entries, variable values, styles.
class StatsCollector extends EventHandlerBase {
    private final Map<Long, ExperimentEntry> groups;
    private final Map<Long, ExperimentEntry> keptGroups;
    private final Set<Long> testIds;
    private final Map<String, VariantState> variables;
    private final Map<String, Long> variantIds;
    private final List<VariantValue> styles;
    private final TaskQueue taskQueue;
    private ExperimentPassthroughAdapter record;
    private EnabledFilter enabled;

    StatsCollector(Map<Long, ExperimentEntry> groups, Map<Long, ExperimentEntry> keptGroups, Set<Long> testIds,
                   Map<String, VariantState> variables, Map<String, Long> variantIds, List<VariantValue> styles, TaskQueue taskQueue) {
        this.groups = groups;
        this.keptGroups = keptGroups;
        this.testIds = testIds;
        this.variables = variables;
        this.variantIds = variantIds;
        this.styles = styles;
        this.taskQueue = taskQueue;
    }

    @Override
    public void visit(Element element) {
    }

    @Override
    public boolean visit(ActionRecord actionRecord) {
        if (enabled.getValue()) {
            testIds.add(actionRecord.getId());
            // Only ids that already have a group entry are copied; other ids still go into
            // testIds.
            if (groups.containsKey(actionRecord.getId())) {
                keptGroups.put(actionRecord.getId(), groups.get(actionRecord.getId()));
            }
        }
        return true;
    }

    @Override
    public boolean visit(VariantDecoder variantDecoder) {
        if (!enabled.getValue()) {
            return true;
        }
        if (variantDecoder instanceof VariantState) {
            VariantState state = (VariantState) variantDecoder;
            // Keyed by the serialized state, so a repeated state replaces the earlier variable and
            // its variant id.
            variables.put(state.toSerialized(), state);
            // Without a current record the variable is stored but gets no variant id.
            if (record.getValue() != null) {
                variantIds.put(state.toSerialized(), record.getValue().getId());
            }
        }
        // Runs for every enabled decoder, whether or not it is a VariantState.
        variantDecoder.appendStyles(styles);
        return true;
    }

    /**
     * Returns the assigned value, so a caller can use the assignment as an expression.
     */
    static ExperimentPassthroughAdapter setRecord(StatsCollector collector, ExperimentPassthroughAdapter record) {
        return collector.record = record;
    }

    static EnabledFilter setEnabled(StatsCollector collector, EnabledFilter enabled) {
        return collector.enabled = enabled;
    }
}
