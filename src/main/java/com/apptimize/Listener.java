package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.net.URI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The report queue to the dashboard: the current activity's view hierarchy and screenshot, and image requests.
 */
class Listener {
    static final String TAG = Listener.class.getSimpleName();

    // Keys of the dashboard messages (hidden, as the code base's other keys).
    private static final String[] KEYS = {"", "", "", "", ""};

    final ViewTreeTracker tracker;
    final ActivityDispatcher taskRunner;
    private final MessageDispatcher dispatcher;

    // Captures the current activity again (after view changes, or a failed upload).
    final DelayedRunner retryTimer;

    boolean debugFlag = false;
    int captureCount = 0;
    String screenId = null;

    private volatile boolean active = false;
    private volatile boolean forceNext = false;
    private String lastTree = null;

    Listener(ViewTreeTracker tracker, MessageDispatcher dispatcher, TimerFactory timers, ActivityDispatcher taskRunner) {
        this.tracker = tracker;
        this.dispatcher = dispatcher;
        this.taskRunner = taskRunner;
        this.retryTimer = timers.createRunner(new ListenerCallbacks(this));
    }

    void setId(String id) {
        screenId = id;
    }

    // The views changed: report them again shortly.
    void flush() {
        if (active) {
            retryTimer.scheduleAfter(200L);
        }
    }

    void send() {
        if (active) {
            retryTimer.scheduleNow();
        }
    }

    // A layout pass: bring the activity's nodes up to date, then report.
    void process() {
        if (active) {
            taskRunner.drainQueue(new ActivityDescriber(this));
            flush();
        }
    }

    // The dashboard's mode command.
    void update(JSONObject changes) {
        debugFlag = changes.optBoolean(KEYS[0]);
        flush();
    }

    // The dashboard's capture command: the next capture sends its screenshot even if the views are unchanged.
    void enqueue(JSONObject request) {
        forceNext = true;
    }

    // The dashboard's refresh command: report from now on, starting with the current activity.
    void refresh() {
        active = true;
        taskRunner.drainQueue(new ActivityRestartCallback(this));
    }

    // A new connection: a fresh report, started by the dashboard's refresh command.
    void scheduleClear() {
        active = false;
        lastTree = null;
        captureCount = 0;
    }

    void loadUri(URI uri) {
        taskRunner.enqueue(new UriJsonTask(this, uri));
    }

    boolean isConnected() {
        return dispatcher != null && dispatcher.isConnected();
    }

    // Nothing is drawn or sent while the dashboard is disconnected.
    void handleActivity(Activity activity) {
        if (active && isConnected()) {
            captureActivity(activity);
        }
    }

    // On the UI thread: describes the activity's views and draws its window; both are sent off the UI thread.
    void captureActivity(Activity activity) {
        JSONArray tree = tracker.describeActivity(activity);
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = null;
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
        }
        taskRunner.enqueue(new ScreenshotPostRunnable(this, tree, activity, bitmap));
    }

    void sendMessage(JSONObject message) {
        if (dispatcher != null) {
            dispatcher.send(message);
        }
    }

    // Uploads the screenshot when forced or when the views changed since the last one.
    void captureScreenshot(Activity activity, Bitmap bitmap, JSONArray tree, boolean force) {
        String text = tree.toString();
        if (!force && !forceNext && text.equals(lastTree)) {
            return;
        }
        forceNext = false;
        lastTree = text;
        taskRunner.enqueue(new ScreenshotUploadRunnable(this, bitmap, tree));
    }

    JSONObject buildPayload(Bitmap bitmap, String screenId, int count, JSONArray tree) throws UploadException {
        if (bitmap == null) {
            return null;
        }
        CaptureState state = new CaptureState(this);
        state.outputStream = new ByteArrayOutputStream();
        state.bounds = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        state.ready = bitmap.compress(Bitmap.CompressFormat.PNG, 100, state.outputStream);
        if (!state.ready) {
            throw new UploadException(null);
        }
        try {
            JSONObject message = new JSONObject();
            message.put(KEYS[1], screenId == null ? JSONObject.NULL : screenId);
            message.put(KEYS[2], count);
            message.put(KEYS[3], new BitmapSizeJson(this, new BitmapDrawable(tracker.imageLoader.getResources(), bitmap)));
            message.put(KEYS[4], Base64.encodeToString(state.outputStream.toByteArray(), Base64.NO_WRAP));
            return message;
        } catch (JSONException e) {
            throw new UploadException(e);
        }
    }

    private void startCapture(Activity activity) {
        taskRunner.runOnView(activity.getWindow().getDecorView(), new ActivityCaptureRunnable(this, activity));
    }

    static void callStartCapture(Listener listener, Activity activity) {
        listener.startCapture(activity);
    }

    static void callSendMessage(Listener listener, JSONObject message) {
        listener.sendMessage(message);
    }
}
