/*
 * Each test drives the library through TestSupport.start, writes state through the hub or directly
 * into the preferences, then starts again and checks what the new instance reads back. The stored
 * helper reads a key straight from the preferences storage. The users helper reaches the private
 * user provider by reflection, so the checks see persisted and loaded values without the library's
 * public calls. Saves happen asynchronously, so the tests poll for the stored key before they
 * restart.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

// Device and user ids, and the state that PersistentStore saves and loads back.
@RunWith(RobolectricTestRunner.class)
public class PersistenceTest {

    /**
     * Opens a fresh reader on each call, so it sees whatever the library has committed so far.
     */
    private static String stored(String key) {
        return new PreferencesStorage(RuntimeEnvironment.getApplication()).openReader().lookup(key);
    }

    /**
     * Reads the private userProvider field of the hub's core; if that field is renamed, this
     * throws NoSuchFieldException.
     */
    private static UserProvider users(Apptimize sdk) throws Exception {
        Field field = ApptimizeCore.class.getDeclaredField("userProvider");
        field.setAccessible(true);
        return (UserProvider) field.get(sdk.hub.core);
    }

    @Test
    public void deviceGuidIsCreatedOnceAndKeptAcrossSetups() {
        String first = TestSupport.start(new ApptimizeOptions()).dispatcher.deviceId;
        // Parsing and printing the id through UUID gives back the same string only if the id is
        // already in UUID's canonical lowercase, hyphenated form.
        assertEquals(first, UUID.fromString(first).toString());
        // A second start on the same preferences must reuse the stored id rather than create a new
        // one.
        assertEquals(first, TestSupport.start(new ApptimizeOptions()).dispatcher.deviceId);
    }

    // The user id's hidden key is the GUID's: what is read back after a restart is the device id.
    @Test
    public void userIdIsStoredAndReadBackAsTheDeviceIdAfterASecondSetup() {
        Apptimize first = TestSupport.start(new ApptimizeOptions());
        assertNotNull(first.dispatcher.deviceId);
        Apptimize.setUserId("user-7");
        assertEquals("user-7", first.hub.userId);
        Apptimize second = TestSupport.start(new ApptimizeOptions());
        assertEquals("user-7", second.dispatcher.deviceId);
        // The restarted hub holds no user id of its own: the stored value comes back only as the
        // device id.
        assertNull(second.hub.userId);
    }

    // Two user rules: VALUE_NULL of nothing is true (sticky: kept as an attribute), VALUE_NOT_NULL false.
    @Test
    public void evaluatedFlagsAreSavedAndLoadedBack() throws Exception {
        final Apptimize sdk = TestSupport.start(new ApptimizeOptions());
        final UserProvider users = users(sdk);
        // Every list in this config is empty except the user rules, so it carries nothing but the
        // two flags under test.
        TrackEvent config = new TrackEvent(0, "config", 1, Collections.<String>emptyList(),
                Collections.<String>emptyList(), RuleSet.EMPTY, TargetingRules.DEFAULT,
                Collections.<VariantConfig>emptyList(), Collections.<ExperimentGroup>emptyList(),
                Collections.<StyleRule>emptyList(), Arrays.asList(
                        new Rule("on", new Condition(ValueKind.LOOKUP, null, Operator.VALUE_NULL, null, sdk.tq), true),
                        new Rule("off", new Condition(ValueKind.LOOKUP, null, Operator.VALUE_NOT_NULL, null, sdk.tq), false)));
        sdk.hub.publish(config, "session", null, false);
        Map<String, Boolean> expected = new HashMap<>();
        expected.put("on", true);
        expected.put("off", false);
        // Evaluation happens after publish returns, so the test polls until the provider has any
        // flag.
        assertTrue(TestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return !users.getFlags().isEmpty();
            }
        }, 2000));
        assertEquals(expected, users.getFlags());
        sdk.hub.onChange(); // the app going to the background asks the components to save
        // The save is asynchronous: the test polls until a value appears under StoreListener's
        // simple name before it restarts.
        assertTrue(TestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return stored(StoreListener.class.getSimpleName()) != null;
            }
        }, 3000));
        UserProvider loaded = users(TestSupport.start(new ApptimizeOptions()));
        assertEquals(expected, loaded.getFlags());
        // Of the two rules, only the one built with true comes back as an attribute, so "off" is
        // absent from the map.
        assertEquals(Collections.singletonMap("on", true), loaded.attributes.toMap());
    }

    // The snapshot's hidden keys are all one key: what is saved is {"": version}, which cannot be read back.
    @Test
    public void syncStateIsSavedButItsSnapshotIsNotReadBackAfterARestart() throws Exception {
        Apptimize sdk = TestSupport.start(new ApptimizeOptions());
        // An experiment entry with fixed ids and numbers; its contents matter only for the
        // equality check against the snapshot's user experiments.
        ExperimentEntry left = new ExperimentEntry(new ActionRecord(RuleSet.EMPTY, TargetingRules.DEFAULT, 11, 5L, "key",
                "experiment", "guid", Collections.<EventBase>emptyList(), null, 0, 1), new ConfigExtras(5, "experiment"));
        // The snapshot passed in has version -1; once the results are applied, the hub's snapshot
        // reports version 1.
        sdk.hub.onResults(false, new Snapshot(Collections.<Long, ExperimentEntry>emptyMap(),
                Collections.singletonList(left), -1));
        TestSupport.drain();
        assertEquals(Collections.singletonList(left), sdk.hub.results.getSnapshot().getUserExperiments());
        assertEquals(1, sdk.hub.results.getSnapshot().getVersion());
        assertTrue(TestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return stored(SyncHandler.class.getSimpleName()) != null;
            }
        }, 3000));
        assertEquals("{\"\":1}", stored(SyncHandler.class.getSimpleName()));
        SyncManager loaded = TestSupport.start(new ApptimizeOptions()).hub.results;
        assertTrue(loaded.getSnapshot().getUserExperiments().isEmpty());
        // After the restart the snapshot falls back to its defaults: no user experiments, version
        // 0 and snapshot version -1, the same values the corrupt-entry test expects.
        assertEquals(0, loaded.getSnapshot().getVersion());
        assertEquals(-1, loaded.getSnapshotVersion());
    }

    // Bad text in a JSON or a number entry is logged (debug) and that entry keeps its default; the rest load.
    @Test
    public void corruptStoredValuesAreLoggedAndSkipped() throws Exception {
        // Writes straight into the preferences before any start, so the first start reads these
        // values: unparsable JSON for the sync state, a non-number for the reset entry and valid
        // user flags.
        EventWriter writer = new PreferencesStorage(RuntimeEnvironment.getApplication()).openWriter();
        writer.put(SyncHandler.class.getSimpleName(), "not json");
        writer.put(ResetHandler.class.getSimpleName(), "x");
        writer.put(StoreListener.class.getSimpleName(), "{\"flags\":{\"a\":true},\"attributes\":{}}");
        writer.commit();
        ShadowLog.clear();
        ApptimizeOptions options = new ApptimizeOptions();
        // DEBUG is needed because the load failures are logged at debug level, which a higher
        // level would drop.
        options.setLogLevel(ApptimizeOptions.LogLevel.DEBUG);
        Apptimize sdk = TestSupport.start(options);
        assertEquals(-1, sdk.hub.results.getSnapshotVersion());
        assertEquals(0, sdk.hub.results.getSnapshot().getVersion());
        assertEquals(Collections.singletonMap("a", true), users(sdk).getFlags());
        String logged = "";
        // The messages are joined so the checks below find the key name, a newline and the
        // exception class in whichever log item carries them.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(PersistentStore.class.getSimpleName())) {
            logged += item.msg;
        }
        assertTrue(logged, logged.contains(SyncHandler.class.getSimpleName() + "\norg.json.JSONException"));
        assertTrue(logged, logged.contains(ResetHandler.class.getSimpleName() + "\njava.lang.NumberFormatException"));
    }
}
