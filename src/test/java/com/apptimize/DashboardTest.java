package com.apptimize;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.apptimize.stubs.StubDashboardServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

// The live dashboard channel through the start, against the stub dashboard.
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    private StubDashboardServer stub;
    private Apptimize sdk;

    @Before
    public void setUp() throws Exception {
        stub = new StubDashboardServer();
        ApptimizeOptions options = new ApptimizeOptions();
        options.setServerBaseUrl(stub.url());
        sdk = TestSupport.start(options);
    }

    @After
    public void tearDown() throws Exception {
        sdk.dispatcher.shutdown();
        stub.close();
    }

    // The app comes to the foreground: the channel opens to the options' URL.
    private ActivityController<Activity> foreground() throws Exception {
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(TestSupport.await(() -> sdk.dispatcher.isConnected(), 3000));
        return activity;
    }

    private static JSONObject decode(StubDashboardServer.Frame frame) throws Exception {
        assertEquals(2, frame.opcode);
        return new JSONObject(Codec.decode(frame.payload));
    }

    // The screenshot message's base64 PNG, by its signature.
    private static String png(StubDashboardServer.Frame frame) throws Exception {
        byte[] png = Base64.decode(decode(frame).getJSONObject("").getString(""), Base64.DEFAULT);
        return new String(png, 1, 3, "US-ASCII");
    }

    @Test
    public void connectsInForegroundWithHandshake() throws Exception {
        TestSupport.drain();
        assertFalse(stub.awaitHandshakes(1, 300));
        foreground();
        assertEquals(1, stub.handshakes.size());
        Map<String, String> handshake = stub.handshakes.get(0);
        assertEquals("GET / HTTP/1.1", handshake.get(""));
        assertEquals("websocket", handshake.get("upgrade"));
        assertEquals("13", handshake.get("sec-websocket-version"));
        // The code passes no headers of its own (WebSocketClient: an empty list): no app key, no device id.
        assertEquals(Arrays.asList("", "host", "upgrade", "connection", "sec-websocket-key", "sec-websocket-version"),
                Arrays.asList(handshake.keySet().toArray()));
        assertFalse(handshake.toString().contains("test-app-key"));
    }

    @Test
    public void frameActsByItsType() throws Exception {
        foreground();
        // The type key and every type are hidden (""): a frame without a type (here gzip-binary, as the
        // dashboard sends) takes the first branch, refresh, which starts the report queue.
        stub.sendBinary(Codec.encode("{}"));
        assertTrue(TestSupport.await(() -> stub.frames.size() >= 1, 3000));
        assertTrue(sdk.dispatcher.isConnected());
        // Any other type matches no branch: the dispatcher logs it and drops the connection.
        stub.sendBinary(Codec.encode(new JSONObject().put("", "other").toString()));
        assertTrue(TestSupport.await(() -> !sdk.dispatcher.isConnected(), 3000));
    }

    @Test
    public void sendsHierarchyAndScreenshot() throws Exception {
        foreground();
        stub.sendText("{}");
        assertTrue(TestSupport.await(() -> stub.frames.size() >= 2, 3000));
        // Every key is hidden (""), so each envelope keeps one key and the last value put under it:
        // the hierarchy message ends as its debug flag, the screenshot message as its base64 PNG.
        assertEquals("{\"\":{\"\":false}}", decode(stub.frames.get(0)).toString());
        assertEquals("PNG", png(stub.frames.get(1)));
    }

    @Test
    public void lostConnectionDrawsNothingAndANewOneReportsAfreshOnRefresh() throws Exception {
        View window = foreground().get().getWindow().getDecorView();
        stub.sendText("{}");
        assertTrue(TestSupport.await(() -> stub.frames.size() >= 2, 3000));
        // Disconnected, a layout pass neither draws the window nor tries to send it (no warning that
        // names a message; others may come from the earlier tests' clients).
        stub.closeConnection();
        assertTrue(TestSupport.await(() -> !sdk.dispatcher.isConnected(), 1000));
        ShadowLog.clear();
        window.requestLayout();
        assertFalse(TestSupport.await(() -> ShadowLog.getLogsForTag(WebSocketClient.TAG).stream()
                .anyMatch(log -> log.type == Log.WARN && log.msg.startsWith("{")), 1000));
        // The new session gets nothing before its refresh, then the same tree and its screenshot again.
        assertTrue(stub.awaitHandshakes(2, 4500));
        assertTrue(TestSupport.await(() -> sdk.dispatcher.isConnected(), 1000));
        int before = stub.frames.size();
        window.requestLayout();
        assertFalse(TestSupport.await(() -> stub.frames.size() > before, 1000));
        stub.sendText("{}");
        assertTrue(TestSupport.await(() -> stub.frames.size() >= before + 2, 3000));
        assertEquals("PNG", png(stub.frames.get(before + 1)));
    }

    @Test
    public void backgroundAndForegroundKeepOneForegroundCallback() throws Exception {
        foreground().pause().stop();
        assertTrue(TestSupport.await(() -> !sdk.dispatcher.isConnected(), 3000));
        foreground();
        Field field = CounterHolder.class.getDeclaredField("listeners");
        field.setAccessible(true);
        List<?> listeners = (List<?>) field.get(sdk.tq.getScheduler());
        assertEquals(new HashSet<Object>(listeners).size(), listeners.size());
    }

    @Test
    public void reconnectsThreeSecondsAfterClose() throws Exception {
        foreground();
        stub.closeConnection();
        long closed = System.currentTimeMillis();
        assertTrue(TestSupport.await(() -> !sdk.dispatcher.isConnected(), 1000));
        assertTrue(stub.awaitHandshakes(2, 4500));
        assertTrue(System.currentTimeMillis() - closed >= 2900);
        assertTrue(TestSupport.await(() -> sdk.dispatcher.isConnected(), 1000));
    }

    @Test
    public void debugLoggerWhileConnected() throws Exception {
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        String before = Arrays.toString(files.list());
        assertFalse(DebugLogger.logEnabled);
        foreground();
        // The socket's open enables the logger; BuildSwitches.debugEnabled (a build switch, false) keeps init,
        // sendSetup and writeRecord from doing anything, so no session file is written.
        assertTrue(DebugLogger.logEnabled);
        stub.sendText("{}");
        assertTrue(TestSupport.await(() -> stub.frames.size() >= 2, 3000));
        assertEquals(before, Arrays.toString(files.list()));
        sdk.dispatcher.shutdown();
        assertFalse(DebugLogger.logEnabled);
    }
}
