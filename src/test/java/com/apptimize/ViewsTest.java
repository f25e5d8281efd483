package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apptimize.stubs.StubHttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// The view tracker, bindings and images, through the start with a real activity.
// The hidden strings are empty, so every JSON key, property, setter and scheme name is "".
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    public static class ViewsActivity extends Activity {
        LinearLayout layout;
        TextView text;
        Button button;

        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            layout = new LinearLayout(this);
            layout.setPadding(1, 2, 3, 4);
            text = new TextView(this);
            button = new Button(this);
            layout.addView(text);
            layout.addView(button);
            setContentView(layout);
        }
    }

    private Apptimize sdk;
    private ViewTreeTracker tracker;

    // The start, then the activity: the lifecycle forwarder tells the tracker, which builds its nodes.
    private ViewsActivity startActivity() throws Exception {
        startSdk();
        final ViewsActivity activity = Robolectric.buildActivity(ViewsActivity.class).setup().get();
        assertTrue(TestSupport.await(() -> node(activity.button) != null, 2000));
        return activity;
    }

    private void startSdk() {
        sdk = TestSupport.start(new ApptimizeOptions());
        tracker = ((ListenerAdapter) sdk.dispatcher.handler).tracker;
    }

    private ViewNode node(android.view.View view) {
        return (ViewNode) tracker.nodeFactory.getTracker(view);
    }

    // Runs on the activity queue (resumed UI thread), as the dashboard's capture does.
    private <T> T onActivity(final ActivityCall<T> call) {
        final AtomicReference<T> result = new AtomicReference<T>();
        tracker.dispatcher.drainQueue(new NamedBase() {
            @Override
            public void onActivity(Activity activity) {
                result.set(call.run(activity));
            }
        });
        return result.get();
    }

    private interface ActivityCall<T> {
        T run(Activity activity);
    }

    @Test
    public void trackerBuildsOneNodePerViewAndDescribesThem() throws Exception {
        ViewsActivity activity = startActivity();
        ViewNode layout = node(activity.layout), text = node(activity.text), button = node(activity.button);
        Set<ConfigNode> below = new HashSet<ConfigNode>();
        layout.collectBindings(below);
        assertEquals(new HashSet<ConfigNode>(Arrays.asList(text, button)), below);
        Set<ConfigNode> all = onActivity(a -> {
            Set<ConfigNode> nodes = new HashSet<ConfigNode>();
            tracker.getActivityNode(a).collectBindings(nodes);
            return nodes;
        });
        assertTrue(all.containsAll(Arrays.asList(layout, text, button)));

        // Path elements keep the class (activity, decor view), then the position: class and position
        // share the hidden key, so a child's position overwrites its class.
        JSONArray path = ViewDescriptor.serialize(layout.getHierarchy());
        assertEquals(StringUtil.normalize(ViewsActivity.class.getName()), path.getJSONObject(0).get(""));
        assertEquals(activity.getWindow().getDecorView().getClass().getName(), path.getJSONObject(1).get(""));
        assertEquals(path.put(new JSONObject().put("", 1)).toString(),
                ViewDescriptor.serialize(button.getHierarchy()).toString());

        // The snapshot: one object per screen whose keys (class, position, children...) collapse into
        // the last one written, the view's property values, empty as the getters' names are hidden.
        assertEquals("[{\"\":[]}]", onActivity(a -> tracker.describeActivity(a)).toString());
    }

    @Test
    public void configEntryReachesItsViewAndPaddingBindingSetsThePadding() throws Exception {
        ViewsActivity activity = startActivity();
        ViewNode layout = node(activity.layout);
        // The app's own delegate on the layout, which the click listener attached with the entry keeps.
        final List<Object> appCalls = new ArrayList<Object>();
        final View.AccessibilityDelegate appDelegate = new View.AccessibilityDelegate() {
            @Override
            public void sendAccessibilityEvent(View host, int eventType) {
                appCalls.add(eventType);
            }

            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                appCalls.add(info);
            }
        };
        activity.layout.setAccessibilityDelegate(appDelegate);
        Integer revision = tracker.configStore.getRevision();
        // A dashboard change whose entry targets the layout by the path the tracker reports.
        JSONObject entry = new JSONObject().put("", ViewDescriptor.serialize(layout.getHierarchy()));
        sdk.dispatcher.handler.onReceive(new JSONObject().put("", new JSONArray().put(entry)));

        // Applied as a new revision; it reaches the layout only, but as an entry of the view, not as a
        // property value: its property name shares the hidden key with its path, so no binding matches.
        assertEquals(revision + 1, (int) tracker.configStore.getRevision());
        assertEquals(1, layout.state.getEntries().size());
        assertTrue(layout.state.getRequests().isEmpty());
        assertTrue(node(activity.text).state.getEntries().isEmpty());
        assertEquals(4, activity.layout.getPaddingBottom());
        assertTrue(TestSupport.await(() -> activity.layout.getAccessibilityDelegate() != appDelegate, 2000));
        activity.layout.performClick();
        AccessibilityNodeInfo info = activity.layout.createAccessibilityNodeInfo();
        assertEquals(Arrays.asList(AccessibilityEvent.TYPE_VIEW_CLICKED, info), appCalls);

        // The binding a layout has under the hidden property name is PaddingBinding's; applied through the
        // node's view context it sets the bottom padding (the original is not kept: the getter's name is hidden).
        Binding binding = tracker.nodeFactory.getStore().findHandler(activity.layout, "");
        assertTrue(binding.getAccessor() instanceof PaddingBinding);
        assertTrue(new ViewContext(tracker.nodeFactory.getStore(), activity.layout, layout.overrides)
                .apply(binding.getName(), 7));
        assertEquals(Arrays.asList(1, 2, 3, 7), Arrays.asList(activity.layout.getPaddingLeft(),
                activity.layout.getPaddingTop(), activity.layout.getPaddingRight(), activity.layout.getPaddingBottom()));
        assertTrue(layout.overrides.isEmpty());
    }

    @Test
    public void imageUriStopsBeforeOrAtTheSchemeDispatch() throws Exception {
        startActivity();
        ImageLoader images = tracker.imageLoader;
        int revision = tracker.configStore.getRevision();
        // Type and value share the hidden key: an http URI is not of the image type (""), nothing is
        // loaded and the change applies at once.
        JSONArray http = new JSONArray().put(new JSONObject().put("", "http://127.0.0.1:1/a.png"));
        sdk.dispatcher.handler.onReceive(new JSONObject().put("", http));
        assertEquals(revision + 1, (int) tracker.configStore.getRevision());
        assertTrue(images.isLoaded(VariantValue.fromJsonArray(http)));

        // Only the empty value is of the image type: its URI has no scheme, the dispatch fails on the
        // first (hidden) scheme test, and the change waiting for the load is not applied.
        JSONArray empty = new JSONArray().put(new JSONObject().put("", ""));
        sdk.dispatcher.handler.onReceive(new JSONObject().put("", empty));
        assertFalse(images.isLoaded(VariantValue.fromJsonArray(empty)));
        assertEquals(revision + 1, (int) tracker.configStore.getRevision());
    }

    private static StubHttpServer imageServer() throws Exception {
        File folder = Files.createTempDirectory("images").toFile();
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", new File(folder, "a.png"));
        return new StubHttpServer(folder);
    }

    @Test
    public void imageCacheDownloadsCachesAndDeliversToTheLoader() throws Exception {
        StubHttpServer server = imageServer();
        try {
            startSdk();
            final ImageLoader images = tracker.imageLoader;
            final URI uri = new URI(server.baseUrl() + "a.png");
            images.imageCache.load(uri, 1);
            assertTrue(TestSupport.await(() -> images.drawables.containsKey(uri), 3000));
            assertEquals(Arrays.asList("GET /a.png"), server.requests());
            assertTrue(images.imageCache.contains(uri));
            Bitmap cached = images.imageCache.readFromDisk(uri);
            assertEquals(3, cached.getWidth());
            assertEquals(2, cached.getHeight());
            // Waiting for an image that is already loaded returns at once.
            Thread waiter = new Thread(() -> images.memoryCache.awaitLoad(uri));
            waiter.setDaemon(true);
            waiter.start();
            waiter.join(1000);
            assertFalse(waiter.isAlive());

            // The disk check comes only for the (hidden) http schemes, so the second request downloads
            // again, and delivers a new drawable.
            final Drawable first = images.drawables.get(uri);
            images.imageCache.load(uri, 1);
            assertTrue(TestSupport.await(() -> images.drawables.get(uri) != first, 3000));
            assertEquals(Arrays.asList("GET /a.png", "GET /a.png"), server.requests());
        } finally {
            server.stop();
        }
    }

    @Test
    public void unreachableImageEndsWithoutDeliveryAndTheCacheStillDelivers() throws Exception {
        StubHttpServer server = imageServer(), stopped = imageServer();
        stopped.stop();
        try {
            startSdk();
            final ImageLoader images = tracker.imageLoader;
            URI unreachable = new URI(stopped.baseUrl() + "a.png");
            final URI good = new URI(server.baseUrl() + "a.png");
            images.imageCache.load(unreachable, 1);
            images.imageCache.load(good, 1);
            // One loader thread: once the next image is delivered the failed request has ended, with
            // nothing delivered or cached for it.
            assertTrue(TestSupport.await(() -> images.drawables.containsKey(good), 3000));
            assertFalse(images.drawables.containsKey(unreachable));
            assertFalse(images.imageCache.contains(unreachable));
            assertEquals(Arrays.asList("GET /a.png"), server.requests());
        } finally {
            server.stop();
        }
    }
}
