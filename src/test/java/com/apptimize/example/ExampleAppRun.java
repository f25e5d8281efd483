package com.apptimize.example;

import com.apptimize.Apptimize;
import com.apptimize.stubs.StubHttpServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;

// Runs the example app against the stub servers and prints what the library did.
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ExampleAppRun {
    private static StubHttpServer server;

    @BeforeClass
    public static void startStubs() throws Exception {
        server = new StubHttpServer(Files.createTempDirectory("example-server").toFile());
        // One base URL points both the server and the dashboard addresses: here the HTTP stub
        // (the dashboard's attempt is its "GET /"); DashboardTest points it at the dashboard stub.
        ExampleApplication.serverBaseUrl = server.baseUrl();
        // Earlier tests in this JVM may have left an instance: drop it so the app's own setup runs.
        Apptimize.disable();
        Field disabled = Apptimize.class.getDeclaredField("disabled");
        disabled.setAccessible(true);
        disabled.setBoolean(null, false);
    }

    @AfterClass
    public static void stopStubs() throws Exception {
        server.stop();
    }

    @Test
    public void run() throws Exception {
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        final ExampleActivity activity = controller.get();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !activity.seen.isEmpty();
            }
        });
        // The app goes to the background: the library uploads what was tracked.
        controller.pause().stop();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !server.postedBodies().isEmpty();
            }
        });
        controller.destroy();

        System.out.println("greeting shown: " + activity.shownGreeting);
        System.out.println("new_checkout flag: " + activity.newCheckout);
        System.out.println("listener calls: " + activity.seen);
        System.out.println("server requests: " + server.requests());
        System.out.println("posted bodies: " + server.postedBodies());
    }

    // Lets the main looper run until the condition holds (10 s at most).
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
