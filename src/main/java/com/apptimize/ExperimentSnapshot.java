/*
 * Holds a read-only view of one experiment state, built from a Container and copies of the
 * caller's maps, sets and list, and compares two such snapshots. reconcile drives the comparison:
 * it turns each snapshot's enrolled ids into ActionRecords through getEnrollmentsFor, which looks
 * them up in the TrackEvent that getSnapshotData takes from the config. It uses findChangedNames
 * to learn which experiments have a winner. It then reports unenrollments for old records before
 * enrollments for new ones to an EnrollmentListener.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExperimentSnapshot {

    /**
     * Required: the constructor rejects null, and getSnapshotData reads its config event.
     */
    private final Container config;
    private final Map<String, VariantState> experimentsByName;
    private final Map<String, VariantState> experimentsByKey;
    private final Set<String> names;
    private final Map<String, Long> idsByName;
    private final Set<Long> enrolledIds;
    private final List<VariantValue> enrollments;

    /**
     * Each collection is copied into a new HashMap, HashSet or ArrayList and wrapped as
     * unmodifiable. Later changes to the caller's collections do not show here, and the getters'
     * results reject writes.
     */
    public ExperimentSnapshot(Container config,
                              Map<String, VariantState> experimentsByName,
                              Map<String, VariantState> experimentsByKey,
                              Map<String, Long> idsByName,
                              Set<Long> enrolledIds,
                              Set<String> names,
                              List<VariantValue> enrollmentList) {
        final int flag = BaseMessage.flag;
        this.config = config;
        this.experimentsByName = Collections.unmodifiableMap(new HashMap<String, VariantState>(experimentsByName));
        this.experimentsByKey = Collections.unmodifiableMap(new HashMap<String, VariantState>(experimentsByKey));
        this.idsByName = Collections.unmodifiableMap(new HashMap<String, Long>(idsByName));
        this.enrolledIds = Collections.unmodifiableSet(new HashSet<Long>(enrolledIds));
        this.names = Collections.unmodifiableSet(new HashSet<String>(names));
        this.enrollments = Collections.unmodifiableList(new ArrayList<VariantValue>(enrollmentList));
        DebugLogger.logItems(ExperimentSnapshot.lookupStrings[1], this.enrollments);
        // A null map, set or list already throws NullPointerException at its copy above, so in
        // practice this check only catches a null config.
        if ((null == this.config || null == experimentsByName || null == experimentsByKey || null == idsByName || null == enrolledIds) || null == names) {
            throw new NullPointerException();
        }
        if (BaseTask.enabled) {
            BaseMessage.flag = flag + 1;
        }
    }

    public List<VariantValue> getEnrollments() {
        // Each call logs a stack trace under lookup string 0 before returning the unmodifiable
        // list.
        DebugLogger.logStackTrace(ExperimentSnapshot.lookupStrings[0]);
        return this.enrollments;
    }

    public Container getConfig() {
        return this.config;
    }

    public Map<String, VariantState> getExperimentsByName() {
        return this.experimentsByName;
    }

    public Map<String, VariantState> getExperimentsByKey() {
        return this.experimentsByKey;
    }

    public Set<String> getNames() {
        return this.names;
    }

    public Map<String, Long> getIdsByName() {
        return this.idsByName;
    }

    public Set<Long> getEnrolledIds() {
        return this.enrolledIds;
    }

    /**
     * Does nothing without a listener. Either snapshot may be null, which counts as having no
     * enrollments. A null current also means no live experiments and no winners, so previous
     * records are then reported as EXPERIMENT_STOPPED.
     */
    public static void reconcile(final ExperimentSnapshot previous, final ExperimentSnapshot current, final EnrollmentListener enrollmentListener) {
        final int flag = BaseMessage.flag;
        if (enrollmentListener == null) {
            return;
        }
        final HashSet<Long> previousIds = new HashSet<Long>();
        if (previous != null) {
            previousIds.addAll(previous.getEnrolledIds());
        }
        final HashSet<Long> currentIds = new HashSet<Long>();
        final HashSet<Long> currentExperimentIds = new HashSet<Long>();
        // Experiment ids of the variants in the current TrackEvent; a previous record whose
        // experiment is missing here is treated as stopped.
        final HashSet<Long> liveExperimentIds = new HashSet<Long>();
        if (current != null) {
            currentIds.addAll(current.getEnrolledIds());
            final TrackEvent snapshotData = current.getSnapshotData();
            if (snapshotData != null) {
                final Iterator<ActionRecord> iterator = snapshotData.collectVariants().iterator();
                while (iterator.hasNext()) {
                    liveExperimentIds.add(iterator.next().getExperimentId());
                    if (flag != 0) {
                        break;
                    }
                }
            }
        }
        final List<ActionRecord> previousEnrollments;
        if (previous != null) {
            previousEnrollments = previous.getEnrollmentsFor(previousIds);
        }
        else {
            previousEnrollments = new ArrayList<ActionRecord>();
        }
        // Names of rule groups whose winners include one of current's variant states.
        final Set<String> winnerNames;
        if (current != null) {
            winnerNames = current.findChangedNames();
        }
        else {
            winnerNames = new HashSet<String>();
        }
        final List<ActionRecord> currentEnrollments;
        if (current != null) {
            currentEnrollments = current.getEnrollmentsFor(currentIds);
        }
        else {
            currentEnrollments = new ArrayList<ActionRecord>();
        }
        new HashSet<Long>(previousIds).removeAll(currentIds);
        for (final ActionRecord actionRecord : currentEnrollments) {
            currentExperimentIds.add(actionRecord.getExperimentId());
            if (flag != 0) {
                break;
            }
        }
        final HashSet<Long> changedIds = new HashSet<Long>();
        final HashSet<Long> seenIds = new HashSet<Long>();
        // When flag is zero, each previous record gets at most one callback, chosen in a fixed
        // priority: winner selected, then stopped, then variant changed, else OTHER.
        for (final ActionRecord actionRecord : previousEnrollments) {
            seenIds.add(actionRecord.getExperimentId());
            if (winnerNames.contains(actionRecord.getExperimentName())) {
                enrollmentListener.onUnenrolled(actionRecord, Apptimize.UnenrollmentReason.EXPERIMENT_WINNER_SELECTED);
                if (flag == 0) {
                    continue;
                }
            }
            if (!liveExperimentIds.contains(actionRecord.getExperimentId())) {
                enrollmentListener.onUnenrolled(actionRecord, Apptimize.UnenrollmentReason.EXPERIMENT_STOPPED);
                if (flag == 0) {
                    continue;
                }
            }
            if (currentExperimentIds.contains(actionRecord.getExperimentId())) {
                // Same experiment and its variant id is still enrolled, so no callback fires.
                // Example: previous variant 11 and current variant 12 of live experiment 1 with no
                // winner gives VARIANT_CHANGED and puts 1 in changedIds.
                if (currentIds.contains(actionRecord.getVariantId())) {
                    if (flag != 0) {
                        break;
                    }
                    continue;
                }
                enrollmentListener.onUnenrolled(actionRecord, Apptimize.UnenrollmentReason.VARIANT_CHANGED);
                changedIds.add(actionRecord.getExperimentId());
                if (flag == 0) {
                    continue;
                }
            }
            // Reached when the experiment is still live but current holds no enrollment in it.
            enrollmentListener.onUnenrolled(actionRecord, Apptimize.UnenrollmentReason.OTHER);
            if (flag != 0) {
                break;
            }
        }
        final HashSet<Long> previousExperimentIds = new HashSet<Long>();
        for (final ActionRecord actionRecord : previousEnrollments) {
            previousExperimentIds.add(actionRecord.getExperimentId());
            if (flag != 0) {
                break;
            }
        }
        // Reports records whose experiment was not enrolled before, or whose variant changed.
        // Continuing the example, experiment 1 is in changedIds, so onEnrolled fires for variant
        // 12 after the VARIANT_CHANGED unenrollment.
        for (final ActionRecord actionRecord : currentEnrollments) {
            if (!(previousExperimentIds.contains(actionRecord.getExperimentId()) && !changedIds.contains(actionRecord.getExperimentId()))) {
                enrollmentListener.onEnrolled(actionRecord);
            }
            if (flag != 0) {
                break;
            }
        }
    }

    /**
     * Null unless the config holds a TrackEvent; callers treat null as having no enrollments.
     */
    public TrackEvent getSnapshotData() {
        final Container config = this.getConfig();
        if (null == config) {
            return null;
        }
        final BaseEvent content = config.getConfig();
        if (!(content instanceof TrackEvent)) {
            return null;
        }
        return (TrackEvent)content;
    }

    /**
     * Resolves ids one by one through findEntryAt and skips any id with no entry; a null set or
     * missing snapshot data gives an empty list. The returned list is new and mutable and follows
     * the set's iteration order.
     */
    public List<ActionRecord> getEnrollmentsFor(final Set<Long> set) {
        final int flag = BaseMessage.flag;
        final ArrayList<ActionRecord> list = new ArrayList<ActionRecord>();
        if (set == null) {
            return list;
        }
        final TrackEvent snapshotData = this.getSnapshotData();
        if (snapshotData == null) {
            return list;
        }
        for (final Long id : set) {
            final ActionRecord entryAt = snapshotData.findEntryAt(id);
            if (entryAt != null) {
                list.add(entryAt);
            }
            if (flag != 0) {
                break;
            }
        }
        return list;
    }

    /**
     * Collects the names of rule groups with a winner equal to one of this snapshot's variant
     * states; one match is enough to add a group. The result is empty when there is no TrackEvent.
     */
    public Set<String> findChangedNames() {
        final int flag = BaseMessage.flag;
        final HashSet<String> result = new HashSet<String>();
        final TrackEvent snapshotData = this.getSnapshotData();
        if (snapshotData == null) {
            return result;
        }
        final Collection<VariantState> values = this.getExperimentsByKey().values();
        for (final ExperimentGroup experimentGroup : snapshotData.getRules()) {
            if (experimentGroup.getWinners() == null && flag == 0) {
                continue;
            }
            for (final EventBase eventBase : experimentGroup.getWinners()) {
                if (values.contains(eventBase)) {
                    result.add(experimentGroup.getName());
                    if (flag == 0) {
                        break;
                    }
                }
                if (flag != 0) {
                    break;
                }
            }
            if (flag != 0) {
                break;
            }
        }
        return result;
    }

    public static final String TAG;
    private static final String[] lookupStrings;

    static {
        // The lookup strings are built once when the class loads; TAG is the class's simple name.
        final String[] decoded = new String[2];
        decoded[0] = decode("");
        decoded[1] = decode("");
        lookupStrings = decoded;
        TAG = ExperimentSnapshot.class.getSimpleName();
    }

    // Reverses the XOR obfuscation applied to the string constants.
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        int index = 0;
        // Keys cycle by index mod 5, so the sixth char reuses the first key. The result is
        // interned, so equal constants share one instance.
        while (index < chars.length) {
            final int key;
            switch (index % 5) {
                case 0:
                    key = 127;
                    break;
                case 1:
                    key = 33;
                    break;
                case 2:
                    key = 66;
                    break;
                case 3:
                    key = 107;
                    break;
                default:
                    key = 23;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }
}
