package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

// The app's activities (driven by Robolectric) move the library between foreground and background.
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
    private Apptimize sdk;
    private final AtomicInteger refreshes = new AtomicInteger();
    private final AtomicInteger sessionEnds = new AtomicInteger();
    /**
     * Holds the willRefreshMetadata value of each foreground callback; it is a copy-on-write list
     * because the callback may add from another thread while the test thread reads.
     */
    private final List<Boolean> foregrounds = new CopyOnWriteArrayList<>();

    // Fresh start; the metadata refresh and the background flush are counted where the hub calls them.
    @Before
    public void setUp() {
        sdk = TestSupport.start(new ApptimizeOptions());
        TestSupport.drain();
        sdk.hub.metadata = new MetadataLoader(null, null, null, Collections.<String>emptyList(), null) {
            @Override
            Future<?> refresh() {
                refreshes.incrementAndGet();
                return null;
            }
        };
        sdk.hub.uploads = new Tracker() {
            @Override
            Future<?> flush() {
                sessionEnds.incrementAndGet();
                return null;
            }
        };
        // The method reference fits the listener's single callback, so each foreground adds its
        // willRefreshMetadata flag to the list.
        Apptimize.addMetadataStateChangedListener(foregrounds::add);
    }

    private static ActivityController<Activity> show() {
        return Robolectric.buildActivity(Activity.class).setup();
    }

    /**
     * Waits up to 3 s for the first foreground callback, then drains the queue so that a late
     * second callback or refresh would have landed, then requires exactly one refresh and one
     * callback that announced a refresh.
     */
    private void awaitForeground() throws Exception {
        assertTrue(TestSupport.await(() -> foregrounds.size() == 1, 3000));
        TestSupport.drain();
        assertEquals(1, refreshes.get());
        assertEquals(Collections.singletonList(true), foregrounds);
    }

    @Test
    public void firstActivityBringsTheAppToTheForegroundOnce() throws Exception {
        show();
        // The second activity starts while the app is already visible, so it must not raise
        // another foreground.
        show();
        awaitForeground();
        assertEquals(0, sessionEnds.get());
    }

    @Test
    public void movingBetweenTwoActivitiesKeepsTheSession() throws Exception {
        ActivityController<Activity> first = show();
        show();
        // The first activity stops while the second is still started; sleeping past the 600 ms
        // pause shows that no session end follows.
        first.pause().stop();
        Thread.sleep(900);
        awaitForeground();
        assertEquals(0, sessionEnds.get());
    }

    @Test
    public void stoppingTheLastActivityEndsTheSessionAfterTheDelayUnlessOneStartsAgain() throws Exception {
        show().pause().stop();
        // The second activity starts before the pause after the first one's stop runs out, so the
        // pending background step must not end the session.
        ActivityController<Activity> second = show();
        Thread.sleep(900);
        awaitForeground();
        assertEquals(0, sessionEnds.get());

        long stoppedAt = System.currentTimeMillis();
        second.pause().stop();
        // The flush is not immediate: the background step waits out the pause, so the end arrives
        // only later, and the elapsed-time check requires at least 600 ms after the stop.
        assertEquals(0, sessionEnds.get());
        assertTrue(TestSupport.await(() -> sessionEnds.get() == 1, 3000));
        assertTrue(System.currentTimeMillis() - stoppedAt >= 600);
    }

    @Test
    public void queuedTaskRunsOnTheUiThreadWithTheCurrentActivity() throws Exception {
        Activity current = show().get();
        // The UI dispatcher is reached through the dispatcher's handler cast to ListenerAdapter;
        // the cast throws if the handler is of another type.
        ActivityDispatcher ui = ((ListenerAdapter) sdk.dispatcher.handler).tracker.dispatcher;
        AtomicReference<Activity> ranWith = new AtomicReference<>();
        AtomicReference<Thread> ranOn = new AtomicReference<>();
        AtomicReference<String> fromOtherThread = new AtomicReference<>();
        Thread other = new Thread(() -> {
            // Called from a thread that is not the UI thread, drainQueue hands the task over, and
            // it runs on the main looper's thread with the current activity.
            ui.drainQueue(new NamedBase() {
                @Override
                public void onActivity(Activity activity) {
                    ui.checkActivity(activity);
                    ui.assertResumed();
                    ranOn.set(Thread.currentThread());
                    ranWith.set(activity);
                }
            });
            ui.assertUiThread(); // strict thread checks are off in this build: no refusal
            try {
                ui.assertResumed();
                fromOtherThread.set("accepted");
            } catch (IllegalStateException e) {
                fromOtherThread.set("refused");
            }
        });
        other.start();
        other.join();
        // Off the UI thread assertResumed throws, even though assertUiThread let the same thread
        // through.
        assertEquals("refused", fromOtherThread.get());
        assertTrue(TestSupport.await(() -> ranWith.get() != null, 3000));
        assertSame(current, ranWith.get());
        assertSame(Looper.getMainLooper().getThread(), ranOn.get());
        // Showing another activity replaces the current one, so checking the first activity
        // against it must throw.
        show();
        try {
            ui.checkActivity(current);
            fail("the activity is no longer the current one");
        } catch (IllegalStateException expected) {
        }
    }
}
