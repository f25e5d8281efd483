/*
 * Tests the public Apptimize calls end to end. Each test starts the library through
 * TestSupport.start and hands it configs the way the download would, using publish. It then polls
 * variables, flags, listeners, the log or a stub server, because the results show up later, not
 * when the call returns. The server URL points at a local address: port 1, a stub HTTP server, or
 * a socket that never answers.
 */
package com.apptimize;

import android.app.Activity;
import android.util.Log;
import com.apptimize.stubs.StubHttpServer;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

// The facade's jobs, through setup and the public calls.
@RunWith(RobolectricTestRunner.class)
public class FacadeTest {
    /**
     * Holds the stub server's files; JUnit deletes the folder after each test.
     */
    @org.junit.Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Returns what TestSupport.start returns, which is null when setup is refused, as
     * guardedDeviceIsNotSetUp expects.
     */
    private static Apptimize start(ApptimizeOptions.LogLevel level) {
        ApptimizeOptions options = new ApptimizeOptions();
        options.setServerBaseUrl("http://127.0.0.1:1/");
        options.setLogLevel(level);
        return TestSupport.start(options);
    }

    /**
     * A variant of experiment 10, "expA", with empty rules, so the test user matches it; it sets
     * varA to the given value.
     */
    private static ActionRecord variant(long id, String value) {
        return new ActionRecord(RuleSet.EMPTY, TargetingRules.DEFAULT, id, 10L, "v" + id, "expA", "g" + id,
                asList((EventBase) new StringValue("varA", value, false, RuleSet.EMPTY, TargetingRules.DEFAULT)), null, 1, 1);
    }

    // Hands the engine a config of experiment expA with these variants, as the metadata download does.
    private static void publish(final Apptimize sdk, ActionRecord... variants) {
        ExperimentGroup group = new ExperimentGroup(10L, "expA", null, asList(variants));
        final TrackEvent config = new TrackEvent(4, "cfg", 1, new ArrayList<String>(), asList("l"), RuleSet.EMPTY,
                TargetingRules.DEFAULT, new ArrayList<VariantConfig>(), asList(group), new ArrayList<StyleRule>(),
                new ArrayList<Rule>());
        // The publish runs inside a task handed to TaskRunner.runAndWait rather than directly on
        // the test thread.
        TaskRunner.runAndWait(new BaseTask() {
            @Override
            public void run() {
                sdk.hub.publish(config, "s", null, true);
            }
        });
    }

    /**
     * Polls for up to 5000 ms until the variable reads the value. equals is called on the expected
     * value, so a null read is simply a miss.
     */
    private static boolean becomes(final ApptimizeVar<String> var, final String value) throws Exception {
        return TestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return value.equals(var.value());
            }
        }, 5000);
    }

    /**
     * Turns each log item of the tag into its numeric priority, a colon and the message, matching
     * the expected strings built from Log.ERROR.
     */
    private static List<String> errors(String tag) {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.type + ":" + item.msg);
        }
        return lines;
    }

    @Test
    public void variableReadsDefaultThenEnrolledValue() throws Exception {
        Apptimize sdk = start(ApptimizeOptions.LogLevel.INFO);
        ApptimizeVar<String> var = ApptimizeVar.createString("varA", "dflt");
        // Before any config arrives, the variable returns its default.
        assertEquals("dflt", var.value());
        publish(sdk, variant(101L, "a"));
        assertTrue(becomes(var, "a"));
    }

    @Test
    public void flagIsOnWhenEnrolledValuesHoldItsName() throws Exception {
        Apptimize sdk = start(ApptimizeOptions.LogLevel.INFO);
        // The flag is on once an enrolled variant sets a variable of that name. A name that no
        // variant sets stays off.
        assertFalse(Apptimize.isFeatureFlagOn("varA"));
        publish(sdk, variant(101L, "a"));
        assertTrue(TestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return Apptimize.isFeatureFlagOn("varA");
            }
        }, 5000));
        assertFalse(Apptimize.isFeatureFlagOn("other"));
    }

    // Unforced, both variants match and the later one's value wins; forcing 101 leaves only it.
    @Test
    public void forcedVariantSetsTheValueUntilCleared() throws Exception {
        Apptimize sdk = start(ApptimizeOptions.LogLevel.INFO);
        ApptimizeVar<String> var = ApptimizeVar.createString("varA", "dflt");
        publish(sdk, variant(101L, "a"), variant(102L, "b"));
        assertTrue(becomes(var, "b"));
        Apptimize.forceVariant(101L);
        assertTrue(becomes(var, "a"));
        // While 101 is forced, the hub's event IDs hold only 101.
        assertEquals(asList(101L), new ArrayList<Long>(sdk.hub.getEventIds()));
        // Clearing the force returns to the unforced result, the later variant's "b".
        Apptimize.clearForcedVariant(101L);
        assertTrue(becomes(var, "b"));
    }

    // An attribute the app sets enrolls the user in the experiment whose rule needs it; removing it unenrolls.
    @Test
    public void userAttributeChangesEnrollment() throws Exception {
        final Apptimize sdk = start(ApptimizeOptions.LogLevel.INFO);
        final EngineTest.Recorder seen = new EngineTest.Recorder();
        sdk.hub.addListener(seen);
        ApptimizeVar<String> var = ApptimizeVar.createString("varB", "dflt");
        // The audience needs x equal to "1", so the variant stays out until the app sets x.
        RuleSet audience = new RuleSet(asList(EngineTest.xIs("1")), new ArrayList<Condition>());
        publish(sdk, new ActionRecord(audience, TargetingRules.DEFAULT, 101L, 10L, "v101", "expA", "g101",
                asList((EventBase) EngineTest.value("varB", "b")), null, 1, 1));
        assertEquals("dflt", var.value());
        Apptimize.setUserAttribute("x", "1");
        assertTrue(becomes(var, "b"));
        // Setting x to null makes the variable return its default, and the unenrollment that
        // follows has reason OTHER.
        Apptimize.setUserAttribute("x", null);
        assertTrue(becomes(var, "dflt"));
        assertTrue(TestSupport.await(() -> !seen.unenrolled.isEmpty(), 5000));
        assertEquals(asList(101L, Apptimize.UnenrollmentReason.OTHER), seen.unenrolled.get(0));
    }

    // The library reads the attributes (as each evaluation does) while the app changes them.
    @Test
    public void attributesReadWhileTheAppChangesThem() throws Exception {
        final ValueMap values = start(ApptimizeOptions.LogLevel.INFO).hub.values;
        Thread writer = new Thread(() -> {
            for (int i = 0; i < 100000; i++) {
                // The writer cycles through 64 keys, and every third iteration merges null: for
                // example, i = 63 puts null under "k63".
                values.merge(KeyScope.DEFAULT, Collections.singletonMap("k" + i % 64, i % 3 == 0 ? null : (Object) i));
            }
        });
        writer.start();
        // There is no assertion: the test fails only if a read throws while the writer is merging.
        while (writer.isAlive()) {
            values.getUnqualifiedValues(KeyScope.DEFAULT);
        }
    }

    @Test
    public void callsBeforeSetupAreRefused() throws Exception {
        // Stops the previous instance's scheduler before the static fields are cleared, so the
        // calls below find no setup.
        if (Apptimize.instance != null) {
            Apptimize.instance.tq.getScheduler().setEnabled(false);
        }
        Apptimize.instance = null;
        Apptimize.disabled = false;
        Apptimize.callGuard = null;
        Apptimize.track("early");
        Apptimize.setUserId("u");
        Apptimize.forceVariant(101L);
        TestSupport.drain();
        // track and setUserId each log the not-set-up error. The third entry, from forceVariant,
        // is an error with an empty message.
        assertEquals(asList(Log.ERROR + ":" + Apptimize.NOT_SET_UP, Log.ERROR + ":" + Apptimize.NOT_SET_UP,
                Log.ERROR + ":"), errors(Apptimize.TAG));
        // With no instance, variables return their defaults and flags are off.
        assertEquals("dflt", ApptimizeVar.createString("varA", "dflt").value());
        assertFalse(Apptimize.isFeatureFlagOn("varA"));
    }

    // After disable a foreground reaches no listener and a background posts none of the stored events.
    @Test
    public void disableStopsFurtherWork() throws Exception {
        StubHttpServer stub = new StubHttpServer(folder.getRoot());
        ApptimizeOptions options = new ApptimizeOptions();
        options.setServerBaseUrl(stub.baseUrl());
        final Apptimize sdk = TestSupport.start(options);
        final List<Boolean> foregrounded = new CopyOnWriteArrayList<Boolean>();
        Apptimize.addMetadataStateChangedListener(foregrounded::add);
        ApptimizeVar<String> var = ApptimizeVar.createString("varA", "dflt");
        publish(sdk, variant(101L, "a"));
        assertTrue(becomes(var, "a"));
        Apptimize.track("kept");
        // Waits until the tracked event is stored, so a background would have something to post.
        assertTrue(TestSupport.await(() -> new PreferencesStorage(sdk.context).openReader().size() > 0, 5000));
        Apptimize.disable();
        // disable turns the scheduler off at once, and the variable falls back to its default.
        assertFalse(sdk.tq.getScheduler().isEnabled());
        assertEquals("dflt", var.value());
        // Starting and then stopping an activity would foreground and then background the app.
        Robolectric.buildActivity(Activity.class).setup().stop();
        // Neither the foreground notice nor a POST of the stored events may appear within 2000 ms.
        assertFalse(TestSupport.await(() -> !foregrounded.isEmpty() || stub.requests().contains("POST /test-app-key"), 2000));
        stub.stop();
        // Setup after disable is refused, so the instance stays null.
        Apptimize.setup(RuntimeEnvironment.getApplication(), "test-app-key", new ApptimizeOptions());
        assertNull(Apptimize.instance);
    }

    // The server takes the downloads' connections and never answers: the notices do not wait for them.
    @Test
    public void listenersHearEnrollmentAndForeground() throws Exception {
        // Binds an ephemeral loopback port with a backlog of 8. It takes connections, but nothing
        // is ever read from or written to them.
        ServerSocket silent = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        ApptimizeOptions options = new ApptimizeOptions();
        options.setServerBaseUrl("http://127.0.0.1:" + silent.getLocalPort() + "/");
        Apptimize sdk = TestSupport.start(options);
        final List<ApptimizeTestInfo> enrolled = new CopyOnWriteArrayList<ApptimizeTestInfo>();
        final List<Boolean> foregrounded = new CopyOnWriteArrayList<Boolean>();
        Apptimize.addOnTestEnrollmentChangedListener(new Apptimize.OnTestEnrollmentChangedListener() {
            public void onEnrolledInTest(ApptimizeTestInfo info) {
                enrolled.add(info);
            }
        });
        Apptimize.addMetadataStateChangedListener(new Apptimize.MetadataStateChangedListener() {
            public void onApptimizeForegrounded(boolean willRefreshMetadata) {
                foregrounded.add(willRefreshMetadata);
            }
        });
        publish(sdk, variant(101L, "a"));
        // Bringing an activity up foregrounds the app, and both notices follow.
        Robolectric.buildActivity(Activity.class).setup();
        assertTrue(TestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return !enrolled.isEmpty() && !foregrounded.isEmpty();
            }
        }, 5000));
        assertEquals("expA", enrolled.get(0).getTestName());
        assertEquals(101L, enrolled.get(0).getVariantId());
        // The foreground notice comes once, with willRefreshMetadata true.
        assertEquals(asList(true), foregrounded);
        silent.close();
    }

    // A device that the process guard remembers as turned off (its stored list, under a hidden key) is not set up.
    @Test
    public void guardedDeviceIsNotSetUp() throws Exception {
        // Before start, this device's ID is stored as a one-element JSON array through
        // GuardPreferences.
        GuardPreferences.getInstance().putString(RuntimeEnvironment.getApplication(), "", new JSONArray(asList(DeviceListId.get())).toString());
        assertNull(start(ApptimizeOptions.LogLevel.INFO));
        assertTrue(Apptimize.disabled);
    }

    // At ERROR the refused call's error shows and the ignored setup's warning does not.
    @Test
    public void logLevelFiltersMessages() throws Exception {
        start(ApptimizeOptions.LogLevel.ERROR);
        // The second setup is ignored, and after disable, track logs the not-set-up error. That
        // error is the only line logged under the tag.
        Apptimize.setup(RuntimeEnvironment.getApplication(), "test-app-key", new ApptimizeOptions());
        Apptimize.disable();
        Apptimize.track("late");
        assertEquals(asList(Log.ERROR + ":" + Apptimize.NOT_SET_UP), errors(Apptimize.TAG));
    }
}
