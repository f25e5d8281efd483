package com.apptimize;

import android.app.Activity;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.*;

// Runtime hooks, sampling and the process guard, through the start.
@RunWith(RobolectricTestRunner.class)
public class HooksTest {
    private static final String ZERO_ID = "00000000-0000-0000-0000-000000000000";

    private static Apptimize start() {
        return TestSupport.start(new ApptimizeOptions());
    }

    private static boolean reported(EventType type) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(TaskHost.TAG)) {
            if (item.msg.startsWith(type.name())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void hooksUnsupportedOnSdk35() throws Exception {
        Apptimize sdk = start();
        // prepareNativeLoad stops at its version check (above API 29) before any DEVICE_SUPPORTED report:
        // the reason is start's hidden message [73] (no engine, so no details appended).
        assertEquals("", RuntimeHooks.getErrorMessage());
        assertFalse(RuntimeHooks.isRunning() || RuntimeHooks.canRun() || RuntimeHooks.isHookEngineReady());
        assertFalse(reported(EventType.DEVICE_SUPPORTED));
        // The device check itself reports the version reason (hidden [24]) through the host's event.
        assertTrue(RuntimeHooks.isDeviceSupported(sdk.tq));
        assertTrue(reported(EventType.DEVICE_SUPPORTED));

        final AtomicInteger calls = new AtomicInteger();
        MethodListener listener = new MethodListener() {
            @Override
            public void invoke(Method method, Object caller, Object[] args) {
                calls.incrementAndGet();
            }
        };
        Method method = Object.class.getMethod("hashCode");
        RuntimeHooks.addListenerIfActive(method, listener);
        RuntimeHooks.addListenerForMethod(method, listener);
        RuntimeHooks.addListenerIfNotHooked(method, listener);
        assertTrue(RuntimeHooks.hookMethod(listener, Object.class, "hashCode"));
        RuntimeHooks.hookMethodsByName(Object.class, "hashCode", listener);
        // A call from the native side finds no listener and returns its result unchanged.
        assertEquals(7, RuntimeHooks.invokeHooked(new Object(), method, 7));
        assertEquals(0, calls.get());
    }

    @Test
    public void samplingTierThroughStart() throws Exception {
        // The start samples by the stored device id; its low bits are zero, so the id is in every sample.
        Context context = RuntimeEnvironment.getApplication();
        new PreferenceStore().getPreferences(context).edit().putString("", ZERO_ID).commit();
        start();
        // SDK 35 is not eligible (SamplingConditions), no stored override (its file name is hidden):
        // the device is SAMPLED, so the hooks are allowed but not active.
        assertEquals(SamplingLevel.SAMPLED.getValue(), SamplingState.getStateValue());
        assertTrue(RuntimeHooks.isAllowed());
        assertFalse(SamplingState.isActive());
    }

    // What the host says about the device.
    private static SamplingConditions conditions(final boolean skips, final boolean eligible) {
        return new SamplingConditions() {
            @Override
            public boolean skipsSampling() {
                return skips;
            }

            @Override
            public boolean isEligible() {
                return eligible;
            }
        };
    }

    @Test
    public void samplingRules() {
        Context context = RuntimeEnvironment.getApplication();
        // Low bits at half the range: in the ACTIVE share only; zero: in every share.
        String midId = "00000000-0000-0000-0000-000008000000";
        Object[][] cases = {
                {"not-a-uuid", conditions(false, true), SamplingLevel.DISABLED},
                {midId, conditions(true, true), SamplingLevel.ACTIVE},
                {ZERO_ID, conditions(true, false), SamplingLevel.DISABLED},
                {ZERO_ID, conditions(false, true), SamplingLevel.ENABLED},
                {midId, conditions(false, true), SamplingLevel.ACTIVE},
                {midId, conditions(false, false), SamplingLevel.DISABLED},
        };
        for (Object[] c : cases) {
            SamplingState.configure(context, (String) c[0], (SamplingConditions) c[1]);
            assertEquals(c[0] + " " + c[2], ((SamplingLevel) c[2]).getValue(), SamplingState.getStateValue());
        }
    }

    @Test
    public void guardCacheAndStoredListAcrossSetups() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Built without debug features or a paused start, the guard lets the library run.
        assertTrue(new ProcessGuard(context, new GuardHost(), false, false).isEnabled());
        start();
        ProcessGuard guard = Apptimize.callGuard;
        File cache = new File(context.getCacheDir(), DeviceListId.get());
        // The cache charset is hidden: writing opens (creates) the file but cannot encode the value,
        // reading fails and is logged: no value is read.
        assertFalse(guard.writeCache("value"));
        assertTrue(cache.isFile());
        assertNull(guard.readCache());
        assertFalse(guard.isActive());
        // A config listing this device (list names hidden: "") turns the guard on, which disables the
        // library, and stores the list in the preferences.
        guard.applyConfig(new JSONObject().put("", new JSONArray().put(DeviceListId.get())));
        assertTrue(guard.isActive());
        assertNull(Apptimize.instance);
        // The second setup reads the stored list: its guard is active from the start; the unread cache stays.
        start();
        assertNotSame(guard, Apptimize.callGuard);
        assertTrue(Apptimize.callGuard.isActive());
        assertTrue(cache.isFile());
    }

    @Test
    public void guardHoldsBackLifecycle() throws Exception {
        start();
        final AtomicInteger foregrounded = new AtomicInteger();
        Apptimize.addMetadataStateChangedListener(new Apptimize.MetadataStateChangedListener() {
            @Override
            public void onApptimizeForegrounded(boolean willRefreshMetadata) {
                foregrounded.incrementAndGet();
            }
        });
        Apptimize.callGuard.setActive(true);
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        assertFalse(TestSupport.await(() -> foregrounded.get() > 0, 300));
        // Once the guard is off the next session reaches the library (the 600 ms pause ends the held one).
        Apptimize.callGuard.setActive(false);
        first.pause().stop();
        Thread.sleep(700);
        TestSupport.drain();
        Robolectric.buildActivity(Activity.class).setup();
        assertTrue(TestSupport.await(() -> foregrounded.get() > 0, 2000));
    }
}
