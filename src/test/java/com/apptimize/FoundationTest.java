package com.apptimize;

import android.util.Log;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

// The library thread, the delayed runners, the string tables, the logger, and the codecs.
@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    // The blocking call returns only after its task ran on the library thread, behind what was
    // queued before it; a blocking call made on that thread runs inline; a throwing task leaves the loop alive.
    @Test(timeout = 10000)
    public void blockingCallReturnsAfterTaskRanOnLibraryThread() {
        TestSupport.start(new ApptimizeOptions());
        final AtomicInteger order = new AtomicInteger();
        final AtomicInteger earlier = new AtomicInteger();
        final AtomicReference<Thread> ranOn = new AtomicReference<Thread>();
        final AtomicInteger nested = new AtomicInteger();
        TaskRunner.post(new BaseTask() {
            @Override
            public void run() {
                throw new IllegalStateException("guarded");
            }
        });
        TaskRunner.post(new BaseTask() {
            @Override
            public void run() {
                sleep(150);
                earlier.set(order.incrementAndGet());
            }
        });
        TaskRunner.runAndWait(new BaseTask() {
            @Override
            public void run() {
                ranOn.set(Thread.currentThread());
                TaskRunner.execute(new BaseTask() {
                    @Override
                    public void run() {
                        nested.set(order.incrementAndGet());
                    }
                });
            }
        });
        assertEquals(1, earlier.get());
        assertEquals(2, nested.get());
        assertSame(TaskRunner.library().thread, ranOn.get());
        assertTrue(ranOn.get() != Thread.currentThread());
    }

    // Two close requests run the task once; a request after that run runs it again.
    @Test
    public void delayedRunnerRunsCloseRequestsOnceThenAgain() throws Exception {
        final AtomicInteger runs = new AtomicInteger();
        DelayedRunner runner = TestSupport.start(new ApptimizeOptions()).tq.getRegistry().schedule(counting(runs));
        runner.scheduleAfter(300);
        runner.scheduleAfter(300);
        assertTrue(TestSupport.await(equalTo(runs, 1), 2000));
        sleep(200);
        assertEquals(1, runs.get());
        runner.scheduleAfter(50);
        assertTrue(TestSupport.await(equalTo(runs, 2), 2000));
        sleep(200);
        assertEquals(2, runs.get());
    }

    // A sooner request replaces a later one (Listener's flush then send); rescheduling pushes the run
    // back (the lifecycle's 600 ms pause); a cancelled runner ignores requests.
    @Test
    public void delayedRunnerSoonerReplacesLaterAndRescheduleDelays() throws Exception {
        TimerFactory timers = TestSupport.start(new ApptimizeOptions()).tq.getRegistry();
        final AtomicInteger runs = new AtomicInteger();
        DelayedRunner runner = timers.createRunner(counting(runs));
        long start = System.currentTimeMillis();
        runner.scheduleAfter(1500);
        runner.scheduleNow();
        assertTrue(TestSupport.await(equalTo(runs, 1), 1000));
        sleep(Math.max(0, 1700 - (System.currentTimeMillis() - start)));
        assertEquals(1, runs.get());

        final AtomicInteger later = new AtomicInteger();
        DelayedRunner pushed = timers.schedule(counting(later));
        pushed.rescheduleAfter(50);
        pushed.rescheduleAfter(800);
        sleep(300);
        assertEquals(0, later.get());
        assertTrue(TestSupport.await(equalTo(later, 1), 2000));

        pushed.cancel();
        pushed.scheduleNow();
        sleep(150);
        assertEquals(1, later.get());
    }

    // The classes whose string decoders threw at class load on an empty table now load.
    @Test
    public void classesWithEmptyStringTablesLoad() {
        String[] names = {"ActionMessage", "ActivityDispatcher", "ActivityLifecycleTracker", "AdapterViewHandler",
                "AdapterViewNode", "AppLifecycleTracker", "BaseEvent", "BitmapSizeJson", "ConfigApplyRunnable",
                "ConfigEntry", "ContextJsonObject", "ExperimentSnapshot", "FragmentEventRunnable", "IntRange",
                "KeySet", "LongPairStore", "NamedAttributeCondition", "PaddingBinding", "PersistentStore",
                "ProgressBarBinder", "ScreenshotPostRunnable", "ScrollViewBindings", "StackTraceFilter",
                "StringAttributeCondition", "TaskQueue", "TrackEvent", "UriLoadTracker", "UserIdPreferenceWriter",
                "VariableDefinition", "VariantState", "ViewEventRegistry", "ViewGroupHooks", "ViewTreeTracker", "ViewUtils"};
        StringBuilder failed = new StringBuilder();
        for (String name : names) {
            try {
                Class.forName("com.apptimize." + name, true, getClass().getClassLoader());
            } catch (Throwable t) {
                failed.append(name).append(": ").append(t).append('\n');
            }
        }
        assertEquals("", failed.toString());
    }

    // The level set through the options drops messages under it and prints those at or above it.
    @Test
    public void loggerDropsMessagesUnderOptionsLevel() {
        ApptimizeOptions options = new ApptimizeOptions();
        options.setLogLevel(ApptimizeOptions.LogLevel.WARNING);
        TestSupport.start(options);
        ShadowLog.clear();
        Logger.info("FoundationTest", "dropped");
        Logger.warn("FoundationTest", "kept");
        Logger.error("FoundationTest", "kept too", new RuntimeException("cause"));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FoundationTest");
        assertEquals(2, logs.size());
        assertEquals(Log.WARN, logs.get(0).type);
        assertEquals(Log.ERROR, logs.get(1).type);
        assertTrue(logs.get(1).msg.contains("cause"));
    }

    // The socket's frames: what encode packs, decode gives back (non-ASCII text included).
    @Test
    public void codecFrameRoundTrip() throws Exception {
        String text = new JSONObject().put("type", "ping").put("text", "\u00e9\u4e2d\ud83d\ude00").toString();
        byte[] frame = Codec.encode(text);
        assertEquals(text, Codec.decode(frame));
    }

    // A hooked call runs guarded: a working override answers, a throwing one is logged and the
    // original result comes back as EventDispatcher's fallback.
    @Test
    public void hookedCallFallsBackWhenOverrideThrows() throws Exception {
        Method method = FoundationTest.class.getDeclaredMethod("sleep", long.class);
        RuntimeHooks.setOverride(method, new MethodInvocation() {
            public Object invoke(Method m, Object caller, Object argument) {
                return "overridden";
            }
        });
        assertEquals("overridden", RuntimeHooks.invokeHooked(this, method, "original", 1L));
        RuntimeHooks.setOverride(method, new MethodInvocation() {
            public Object invoke(Method m, Object caller, Object argument) {
                throw new IllegalStateException("override");
            }
        });
        assertEquals("original", RuntimeHooks.invokeHooked(this, method, "original", 1L));
    }

    private static BaseTask counting(final AtomicInteger runs) {
        return new BaseTask() {
            @Override
            public void run() {
                runs.incrementAndGet();
            }
        };
    }

    private static Callable<Boolean> equalTo(final AtomicInteger value, final int expected) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return value.get() == expected;
            }
        };
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
