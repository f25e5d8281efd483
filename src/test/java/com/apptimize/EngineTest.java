/*
 * Tests the experiment engine built by TestSupport.start. Each test hands it configs made from the
 * helpers below, through sendEvent, publishEvents or the hub. It then checks the snapshot, the
 * current state and what the Recorder heard. Snapshot checks run right after sendEvent returns,
 * while listener calls are polled through await because they arrive later. The condition tests
 * call Condition.evaluate against a context whose only attribute is x, and expect true, false or
 * null, where null means the result is unknown.
 */
package com.apptimize;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

// The engine as the start builds it, configs made with its own constructors.
@RunWith(RobolectricTestRunner.class)
public class EngineTest {
    private ApptimizeCore core;
    /**
     * The lists are synchronized because the tests poll them while the engine's listeners add to
     * them.
     */
    private final Recorder seen = new Recorder();

    // Hears what the engine tells its listeners.
    static class Recorder implements SessionListener, EnrollmentListener {
        final List<Snapshot> results = Collections.synchronizedList(new ArrayList<Snapshot>());
        final List<Long> enrolled = Collections.synchronizedList(new ArrayList<Long>());
        /**
         * Each unenrollment is stored as the list [id, reason], so a check can find it with
         * contains(asList(id, reason)) through list equality.
         */
        final List<Object> unenrolled = Collections.synchronizedList(new ArrayList<Object>());

        /**
         * Only the snapshot is kept; the preview flag is not recorded.
         */
        public void onResults(boolean preview, Snapshot snapshot) {
            results.add(snapshot);
        }

        /**
         * Notifications are heard but not recorded.
         */
        public void onNotify() {
        }

        public void onEnrolled(ActionRecord record) {
            enrolled.add(record.getId());
        }

        public void onUnenrolled(ActionRecord record, Apptimize.UnenrollmentReason reason) {
            unenrolled.add(asList(record.getId(), reason));
        }
    }

    @Before
    public void setUp() {
        // The recorder is registered before any config is sent, so the first results and
        // enrollments are heard.
        core = TestSupport.start(new ApptimizeOptions()).hub.core;
        core.addListener(seen);
    }

    /**
     * The condition tests the string attribute x. Its kind comes from the operator through
     * Condition.kindOf, so the same helper serves the scalar, list and set operator tests.
     */
    static Condition cond(Operator op, Object value) {
        return new Condition(Condition.kindOf(op), new StringAttributeCondition("x"), op, value, null);
    }

    /**
     * The children become the condition's value and there is no attribute. A null child is passed
     * through as is, as compoundRulesAndTheUnknownResult does.
     */
    static Condition compound(Operator op, Condition... children) {
        return new Condition(ValueKind.COMPOUND, null, op, asList(children), null);
    }

    /**
     * The context is for app "app", user "u" and session "s", and x is its only attribute. A null
     * x still puts the key x with a null value, which lookupOperators relies on for VALUE_NULL.
     */
    static EvaluationContext user(Object x) {
        Map<String, Object> attrs = new HashMap<String, Object>();
        attrs.put("x", x);
        return new EvaluationContext("app", "u", null, attrs, Collections.<String>emptySet(), "s", 0, -1);
    }

    /**
     * A variable value with no rules of its own.
     */
    static StringValue value(String name, String v) {
        return new StringValue(name, v, false, RuleSet.EMPTY, TargetingRules.DEFAULT);
    }

    static Condition xIs(String x) {
        return cond(Operator.EQUALS, x);
    }

    // An experiment with one variant shown to the users that the rule lets in.
    static ExperimentGroup experiment(long id, long variantId, Condition rule, List<EventBase> winners, StringValue v) {
        // The variant's audience is this single rule, so it is enrolled only when the rule
        // evaluates true. A Snapshot's entries refer to it by its variant ID, not the experiment
        // ID.
        RuleSet audience = new RuleSet(asList(rule), Collections.<Condition>emptyList());
        ActionRecord variant = new ActionRecord(audience, TargetingRules.DEFAULT, variantId, id, "v" + variantId, "exp" + id,
                "g" + variantId, asList((EventBase) v), null, 1, 1);
        return new ExperimentGroup(id, "exp" + id, winners, asList(variant));
    }

    /**
     * Only the experiments and the weight argument vary between tests; every other list is empty.
     */
    static TrackEvent config(int weight, ExperimentGroup... experiments) {
        return new TrackEvent(4, "cfg", weight, new ArrayList<String>(), asList("l"), RuleSet.EMPTY, TargetingRules.DEFAULT,
                new ArrayList<VariantConfig>(), asList(experiments), new ArrayList<StyleRule>(), new ArrayList<Rule>());
    }

    /**
     * x becomes the attribute that the experiments' rules test; the config is sent for session "s"
     * and user "u".
     */
    private void send(TrackEvent config, Snapshot results, String x) {
        core.sendEvent(config, "s", "u", results, Collections.<Long>emptySet(), false, user(x), null);
    }

    /**
     * Polls for up to 3000 ms, for listener calls that come after sendEvent has returned.
     */
    private boolean await(Callable<Boolean> condition) throws Exception {
        return TestSupport.await(condition, 3000);
    }

    @Test
    public void enrollsTheUserInTheExperimentWhoseAudienceMatches() throws Exception {
        // Kept so the snapshot can be checked to hold this very object.
        StringValue a = value("varA", "a");
        ExperimentGroup expA = experiment(10, 101, xIs("1"), null, a);
        ExperimentGroup expB = experiment(20, 201, xIs("2"), null, value("varB", "b"));
        // The rule reads attribute y, which user(x) never sets, so expC's audience result is
        // unknown and its variant 301 is not enrolled.
        Condition unknown = new Condition(ValueKind.SCALAR, new StringAttributeCondition("y"), Operator.EQUALS, "1", null);
        ExperimentGroup expC = experiment(30, 301, unknown, null, value("varC", "c"));
        // Prior entries keyed by variant ID. 101 belongs to expA, which this user matches; 201
        // belongs to expB, whose rule needs x equal to 2.
        Map<Long, ExperimentEntry> entries = new HashMap<Long, ExperimentEntry>();
        final ExperimentEntry entryB = new ExperimentEntry(null, new ConfigExtras(20, "exp20"));
        entries.put(101L, new ExperimentEntry(null, new ConfigExtras(10, "exp10")));
        entries.put(201L, entryB);
        // Taken before the send, so the later comparison shows that enrollment changed the
        // checksum.
        long before = core.computeChecksum();

        // x is "1", so of the three audiences only xIs("1") holds.
        send(config(1, expA, expB, expC), new Snapshot(entries, Collections.<ExperimentEntry>emptyList(), 0), "1");

        ExperimentSnapshot snapshot = core.getSnapshot();
        // Only the matched variant's value reaches the snapshot. It is found by its serialized
        // form and mapped to variant ID 101.
        assertEquals(Collections.singleton(101L), snapshot.getEnrolledIds());
        assertSame(a, snapshot.getExperimentsByName().get(a.toSerialized()));
        assertEquals(1, snapshot.getExperimentsByName().size());
        assertEquals(Long.valueOf(101), snapshot.getIdsByName().get(a.toSerialized()));
        assertNotEquals(before, core.computeChecksum());
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return !seen.results.isEmpty() && !seen.enrolled.isEmpty();
            }
        }));
        // The first results keep only the enrolled 101 entry. The entry kept for 201, whose
        // variant was not enrolled, comes back in the user-experiments list.
        Snapshot results = seen.results.get(0);
        assertEquals(Collections.singleton(101L), results.getExperiments().keySet());
        assertEquals(asList(entryB), results.getUserExperiments());
        assertEquals(asList(101L), seen.enrolled);
    }

    private void awaitUnenrolled(final long id, final Apptimize.UnenrollmentReason reason) throws Exception {
        assertTrue(id + " " + reason + " in " + seen.unenrolled, await(new Callable<Boolean>() {
            public Boolean call() {
                return seen.unenrolled.contains(asList(id, reason));
            }
        }));
    }

    @Test
    public void laterConfigWithoutTheExperimentUnenrollsAsStopped() throws Exception {
        send(config(1, experiment(10, 101, xIs("1"), null, value("varA", "a"))), new Snapshot(), "1");
        assertEquals(Collections.singleton(101L), core.getSnapshot().getEnrolledIds());

        // The second config no longer has experiment 10, so 101 leaves as stopped. expB needs x
        // equal to 2, so nothing new is enrolled and exactly one unenrollment is heard.
        send(config(2, experiment(20, 201, xIs("2"), null, value("varB", "b"))), new Snapshot(), "1");

        assertTrue(core.getSnapshot().getEnrolledIds().isEmpty());
        awaitUnenrolled(101, Apptimize.UnenrollmentReason.EXPERIMENT_STOPPED);
        assertEquals(1, seen.unenrolled.size());
    }

    // The other reasons reconcile picks: another variant of the same experiment, a winner, the audience lost.
    @Test
    public void unenrollmentReasons() throws Exception {
        StringValue winner = value("varA", "w");
        send(config(1, experiment(10, 101, xIs("1"), null, value("varA", "a"))), new Snapshot(), "1");
        // Same experiment 10 with a new variant 102: 101 leaves with VARIANT_CHANGED and 102 is
        // enrolled in its place.
        send(config(2, experiment(10, 102, xIs("1"), null, value("varA", "b"))), new Snapshot(), "1");
        awaitUnenrolled(101, Apptimize.UnenrollmentReason.VARIANT_CHANGED);
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return seen.enrolled.contains(102L);
            }
        }));

        // Giving experiment 10 a winner list puts the winner value into the snapshot under its key
        // and unenrolls 102 as EXPERIMENT_WINNER_SELECTED.
        send(config(3, experiment(10, 102, xIs("1"), asList((EventBase) winner), value("varA", "b"))), new Snapshot(), "1");
        assertSame(winner, core.getSnapshot().getExperimentsByKey().get(winner.toSerialized()));
        awaitUnenrolled(102, Apptimize.UnenrollmentReason.EXPERIMENT_WINNER_SELECTED);

        // With x now "2" the audience rule fails and the expected reason is OTHER. That makes
        // three unenrollments in all, one for each later config.
        send(config(4, experiment(10, 102, xIs("1"), null, value("varA", "b"))), new Snapshot(), "2");
        awaitUnenrolled(102, Apptimize.UnenrollmentReason.OTHER);
        assertEquals(3, seen.unenrolled.size());
    }

    @Test
    public void previewConfigThenResetSwitchesCurrentStateAndBack() throws Exception {
        TrackEvent base = config(1, experiment(10, 101, xIs("1"), null, value("varA", "a")));
        TrackEvent preview = config(1, experiment(20, 201, xIs("2"), null, value("varB", "b")));
        send(base, new Snapshot(), "1");
        assertSame(base, core.getCurrentState().getConfig());

        // publishEvents makes the preview pending: the current state and the snapshot switch to
        // it, and base is held for the reset.
        core.publishEvents(preview);
        assertTrue(core.hasPendingVersion());
        assertSame(preview, core.getCurrentState().getConfig());
        assertSame(preview, core.getSnapshot().getSnapshotData());

        // sendReset drops the pending version and restores base in both the current state and the
        // snapshot.
        core.sendReset();
        assertFalse(core.hasPendingVersion());
        assertSame(base, core.getCurrentState().getConfig());
        assertSame(base, core.getSnapshot().getSnapshotData());
    }

    /**
     * x is bound to the given value. An expected null means the rule's result is unknown, which is
     * distinct from false.
     */
    private static void check(Boolean expected, Condition condition, Object x) {
        assertEquals(expected, condition.evaluate(user(x)));
    }

    @Test
    public void scalarOperators() {
        // String equality ignores case, so "abc" equals "ABC". NOT_EQUALS also treats "aBc" as
        // equal and gives false.
        check(true, cond(Operator.EQUALS, "abc"), "ABC");
        check(false, cond(Operator.NOT_EQUALS, "abc"), "aBc");
        // GREATER_THAN on two non-numeric strings is unknown rather than a string ordering.
        check(null, cond(Operator.GREATER_THAN, "abc"), "abd");
        // Regex matching ignores case too, so "a.C" matches "abc". An invalid pattern such as "("
        // gives unknown.
        check(true, cond(Operator.MATCHES_REGEX, "a.C"), "abc");
        check(false, cond(Operator.NOT_MATCHES_REGEX, "a.c"), "abc");
        check(null, cond(Operator.MATCHES_REGEX, "("), "abc");
        // Numbers compare across types: the string "4" is read as a number, so 5 > 4 holds. 5 < 5
        // is false and 5 <= 5.000000001 is true.
        check(true, cond(Operator.GREATER_THAN, "4"), 5);
        check(false, cond(Operator.LESS_THAN, 5), 5);
        check(true, cond(Operator.LESS_THAN_OR_EQUAL, 5.000000001), 5);
        check(true, cond(Operator.GREATER_THAN_OR_EQUAL, 5), "5");
        // 5 and 5.0 are numerically equal, so NOT_EQUALS gives false. A number against a
        // non-numeric string, either way round, gives unknown.
        check(false, cond(Operator.NOT_EQUALS, 5), 5.0);
        check(null, cond(Operator.EQUALS, 5), "five");
        check(null, cond(Operator.EQUALS, "x"), 5);
        // IS_TRUE takes no value and tests the attribute's own boolean.
        check(true, cond(Operator.IS_TRUE, null), true);
        check(false, cond(Operator.IS_TRUE, null), false);
        // A null attribute value, a condition without an attribute, and an INVALID kind with an
        // unrecognized operator each give unknown.
        check(null, cond(Operator.EQUALS, "1"), null);
        check(null, new Condition(ValueKind.SCALAR, null, Operator.EQUALS, "1", null), "1");
        check(null, new Condition(ValueKind.INVALID, new StringAttributeCondition("x"), Operator.UNRECOGNIZED, "1", null), "1");
    }

    @Test
    public void listAndSetOperators() {
        // IN matches ignoring case, and across numeric types: 2 is found in [1, 2.0].
        check(true, cond(Operator.IN, asList("a", "b")), "B");
        check(false, cond(Operator.NOT_IN, asList("a", "b")), "b");
        check(true, cond(Operator.NOT_IN, asList("a", "b")), "c");
        check(true, cond(Operator.IN, asList(1, 2.0)), 2);
        // A null member does not stop a match elsewhere in the list. On a miss it makes the result
        // unknown instead of false, and a null list is unknown.
        check(true, cond(Operator.IN, asList(null, "a")), "a");
        check(null, cond(Operator.IN, asList(null, "a")), "c");
        check(null, cond(Operator.IN, null), "a");
        // INTERSECTS compares a set attribute with a set value. A shared member ("b") gives true;
        // no shared member gives false.
        check(true, cond(Operator.INTERSECTS, new HashSet<Object>(asList("a", "b"))),
                new HashSet<Object>(asList("b", "c")));
        check(false, cond(Operator.INTERSECTS, new HashSet<Object>(asList("a"))),
                new HashSet<Object>(asList("c")));
    }

    // Compound rules keep "unknown" (null) apart from false: AND/OR only decide on a known child that settles them.
    @Test
    public void compoundRulesAndTheUnknownResult() {
        Condition yes = cond(Operator.EQUALS, "1"), no = cond(Operator.EQUALS, "2"), unknown =
                new Condition(ValueKind.SCALAR, new StringAttributeCondition("y"), Operator.EQUALS, "1", null);
        // For AND, all true gives true and a true child with an unknown one gives unknown. A false
        // child settles it to false even after an unknown child.
        check(true, compound(Operator.AND, yes, yes), "1");
        check(null, compound(Operator.AND, yes, unknown), "1");
        check(false, compound(Operator.AND, unknown, no), "1");
        // A null child counts as unknown, not as false.
        check(null, compound(Operator.AND, yes, null), "1");
        // OR mirrors AND: false with unknown is unknown, a true child settles it to true even
        // after an unknown one, and all false gives false.
        check(null, compound(Operator.OR, no, unknown), "1");
        check(true, compound(Operator.OR, unknown, yes), "1");
        check(false, compound(Operator.OR, no, no), "1");
        // NOT inverts a single child and passes unknown through. Given two children, it gives
        // unknown.
        check(false, compound(Operator.NOT, yes), "1");
        check(null, compound(Operator.NOT, unknown), "1");
        check(null, compound(Operator.NOT, yes, no), "1");
        // RESULT_NULL is true for an unknown child and false for a false one. RESULT_NOT_NULL is
        // true for a false child, because false is a known result.
        check(true, compound(Operator.RESULT_NULL, unknown), "1");
        check(false, compound(Operator.RESULT_NULL, no), "1");
        check(true, compound(Operator.RESULT_NOT_NULL, no), "1");
        // An AND with no children is unknown rather than vacuously true.
        check(null, compound(Operator.AND), "1");
    }

    @Test
    public void lookupOperators() {
        // Lookup conditions have no attribute. The value names a key, which is looked up in the
        // context, where only x exists.
        check(true, new Condition(ValueKind.LOOKUP, null, Operator.KEY_EXISTS, "x", null), "1");
        check(false, new Condition(ValueKind.LOOKUP, null, Operator.KEY_EXISTS, "y", null), "1");
        check(true, new Condition(ValueKind.LOOKUP, null, Operator.KEY_NOT_EXISTS, "y", null), "1");
        // x is present but holds null, so VALUE_NULL is true.
        check(true, new Condition(ValueKind.LOOKUP, null, Operator.VALUE_NULL, "x", null), null);
        check(true, new Condition(ValueKind.LOOKUP, null, Operator.VALUE_NOT_NULL, "x", null), "1");
        // These operators test the value as an operator name: NOT_IN is recognised and NOPE is
        // not.
        check(true, new Condition(ValueKind.LOOKUP, null, Operator.RECOGNIZED_OPERATOR, "NOT_IN", null), "1");
        check(true, new Condition(ValueKind.LOOKUP, null, Operator.UNRECOGNIZED_OPERATOR, "NOPE", null), "1");
        // With a null key, KEY_EXISTS gives false and VALUE_NULL gives true. EQUALS under the
        // lookup kind gives unknown.
        check(false, new Condition(ValueKind.LOOKUP, null, Operator.KEY_EXISTS, null, null), "1");
        check(true, new Condition(ValueKind.LOOKUP, null, Operator.VALUE_NULL, null, null), "1");
        check(null, new Condition(ValueKind.LOOKUP, null, Operator.EQUALS, "x", null), "1");
    }

    // Versions compare by their numbers only where the attribute says it is one; the number pattern is a hidden
    // string (empty), so every version comparison fails and the rule's result is unknown.
    @Test
    public void versionComparison() {
        // This attribute returns "1.2" and reports itself as a version, so evaluate compares
        // through the version path.
        AttributeCondition version = new AttributeCondition(null) {
            public Object getValue(EvaluationContext context) {
                return "1.2";
            }

            public boolean isVersion(EvaluationContext context) {
                return true;
            }

            public void writeJson(org.json.JSONObject parent) {
            }

            public void logTrace() {
            }
        };
        // Both equal and ordered comparisons give unknown on the version path. The same text
        // through the plain string attribute x compares as equal.
        assertNull(new Condition(ValueKind.SCALAR, version, Operator.EQUALS, "1.2", null).evaluate(user(null)));
        assertNull(new Condition(ValueKind.SCALAR, version, Operator.LESS_THAN, "1.10", null).evaluate(user(null)));
        check(true, cond(Operator.EQUALS, "1.2"), "1.2");
        // Called directly, compareVersions throws NumberFormatException instead of returning an
        // order.
        try {
            Condition.compareVersions("1.10", "1.9");
            fail();
        } catch (NumberFormatException expected) {
        }
    }

    // A download published while a preview is shown (as MetadataLoader.finishFetch does) waits in the base
    // state: the preview stays current, and the reset brings the download back.
    @Test
    public void downloadDuringAPreviewIsKeptForTheReset() {
        // Uses the core from a new start rather than setUp's core, and publishes through the hub
        // as the download path does.
        Apptimize sdk = TestSupport.start(new ApptimizeOptions());
        ApptimizeCore core = sdk.hub.core;
        TrackEvent preview = config(1, experiment(20, 201, xIs("2"), null,
                value("varB", "b")));
        TrackEvent download = config(2);
        core.publishEvents(preview);
        // Published with the hub's own session ID while the preview is pending.
        sdk.hub.publish(download, sdk.hub.sessionId, null, false);
        assertSame(preview, core.getCurrentState().getConfig());
        core.sendReset();
        assertSame(download, core.getCurrentState().getConfig());
    }
}
