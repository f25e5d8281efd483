package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.apptimize.stubs.StubHttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.EnumSet;
import java.util.concurrent.CountDownLatch;

// Traffic through the start against the stub server: metadata download and event upload.
@RunWith(RobolectricTestRunner.class)
public class TrafficTest {
    private static final String GET = "GET /test-app-key";
    private static final String POST = "POST /test-app-key";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StubHttpServer stub;

    @After
    public void stopStub() {
        if (stub != null) {
            stub.stop();
        }
    }

    private Apptimize startAgainst(String baseUrl) {
        ApptimizeOptions options = new ApptimizeOptions();
        options.setServerBaseUrl(baseUrl);
        return TestSupport.start(options);
    }

    private static int stored(Apptimize sdk) {
        return new PreferencesStorage(sdk.context).openReader().size();
    }

    private static void trackThree() {
        Apptimize.track("first");
        Apptimize.track("second");
        Apptimize.track("third");
        TestSupport.drain();
    }

    // The served document reaches the loader's parse, which stops at the first hidden key: the refresh
    // fails both tries, so nothing is published and the status is stale.
    @Test
    public void refreshFetchesServedDocument() throws Exception {
        Files.write(new File(folder.getRoot(), "test-app-key").toPath(), "{}".getBytes("UTF-8"));
        stub = new StubHttpServer(folder.getRoot());
        Apptimize sdk = startAgainst(stub.baseUrl());
        ShadowLog.clear();
        sdk.hub.metadata.refresh().get();
        assertEquals(EnumSet.of(MetadataStatus.STALE), sdk.hub.metadata.getStatus());
        boolean parsed = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MetadataLoader.TAG)) {
            parsed |= item.msg.contains("JSONException: No value for");
        }
        assertTrue("the served bytes reached the parse", parsed);
        assertEquals(Collections.nCopies(4, GET), stub.requests());
    }

    // An error answer gives no body: both tries fail and the status stays stale.
    @Test
    public void serverErrorLeavesStatusStale() throws Exception {
        stub = new StubHttpServer(folder.getRoot());
        Apptimize sdk = startAgainst(stub.baseUrl());
        sdk.hub.metadata.refresh().get();
        assertEquals(EnumSet.of(MetadataStatus.STALE), sdk.hub.metadata.getStatus());
        // two tries by the start's refresh, two by this one
        assertEquals(Collections.nCopies(4, GET), stub.requests());
    }

    // Buffered on the library thread, persisted by the two-second task, posted in one body, then dropped.
    @Test
    public void trackedEventsArePersistedAndPosted() throws Exception {
        stub = new StubHttpServer(folder.getRoot());
        final Apptimize sdk = startAgainst(stub.baseUrl());
        trackThree();
        assertEquals(3, sdk.eventBuffer.pendingCount());
        assertTrue(TestSupport.await(() -> stored(sdk) == 3, 5000));
        assertEquals(0, sdk.eventBuffer.pendingCount());
        FlushController uploads = (FlushController) sdk.hub.uploads;
        uploads.flush().get();
        uploads.host.sync();
        assertTrue(stub.requests().contains(POST));
        assertEquals(1, stub.postedBodies().size());
        String body = stub.postedBodies().get(0);
        assertTrue(body, body.contains("first") && body.contains("second") && body.contains("third"));
        assertEquals(0, stored(sdk));
    }

    // An event stored while the post waits for its answer stays stored after the 200 and goes with the next post.
    @Test
    public void eventStoredDuringPostIsKept() throws Exception {
        stub = new StubHttpServer(folder.getRoot());
        final Apptimize sdk = startAgainst(stub.baseUrl());
        trackThree();
        assertTrue(TestSupport.await(() -> stored(sdk) == 3, 5000));
        CountDownLatch answer = stub.holdAnswers();
        FlushController uploads = (FlushController) sdk.hub.uploads;
        uploads.flush().get();
        assertTrue(TestSupport.await(() -> stub.postedBodies().size() == 1, 5000));
        Apptimize.track("fourth");
        TestSupport.drain();
        uploads.flush().get();
        assertEquals(4, stored(sdk));
        answer.countDown();
        uploads.host.sync();
        assertEquals(2, stub.postedBodies().size());
        String body = stub.postedBodies().get(1);
        assertTrue(body, body.contains("fourth") && !body.contains("third"));
        assertEquals(0, stored(sdk));
    }

    // In offline mode neither a refresh nor an upload goes out; the events stay and go once it is off.
    @Test
    public void offlineModeSendsNothingUntilTurnedOff() throws Exception {
        stub = new StubHttpServer(folder.getRoot());
        final Apptimize sdk = startAgainst(stub.baseUrl());
        sdk.hub.metadata.refresh().get();
        Apptimize.setOfflineMode(true);
        trackThree();
        assertTrue(TestSupport.await(() -> stored(sdk) == 3, 5000));
        int requests = stub.requests().size();
        FlushController uploads = (FlushController) sdk.hub.uploads;
        uploads.flush().get();
        uploads.host.sync();
        sdk.hub.metadata.refresh().get();
        assertEquals(requests, stub.requests().size());
        assertEquals(3, stored(sdk));
        Apptimize.setOfflineMode(false);
        TestSupport.drain();
        uploads.flush().get();
        uploads.host.sync();
        assertTrue(stub.requests().contains(POST));
    }

    // The post fails: the events stay in storage and the next flush tries again.
    @Test
    public void unreachableServerKeepsEventsForNextTry() throws Exception {
        StubHttpServer gone = new StubHttpServer(folder.getRoot());
        gone.stop();
        Apptimize sdk = startAgainst(gone.baseUrl());
        trackThree();
        ShadowLog.clear();
        FlushController uploads = (FlushController) sdk.hub.uploads;
        for (int i = 0; i < 2; i++) {
            uploads.flush().get();
            uploads.host.sync();
        }
        assertEquals(0, sdk.eventBuffer.pendingCount());
        assertEquals(3, stored(sdk));
        assertEquals(2, ShadowLog.getLogsForTag(LooperHost.TAG).size());
    }
}
