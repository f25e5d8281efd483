/*
 * Turns variant values into image URIs, loads each image once, and keeps the results as drawables,
 * running a callback when every URI of the latest request is ready. resolveUris passes each
 * UriRequest to the decoder for its type, and all decoders write into one shared registry.
 * startLoading sends each URI that is not yet loaded to the listener or the image cache, depending
 * on its scheme, and records it in pendingUris. Bitmaps reported through onBitmapLoaded are stored
 * and removed from that set, and checkFinished flushes callbacks only for the request whose id
 * equals requestCount.
 */
package com.apptimize;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageLoader implements Subscriber, PersistentComponent {
    /**
     * Filled once at class load. Log messages, scheme names and JSON keys are read from it by
     * fixed index.
     */
    private static final String[] strings;

    // XOR-encoded string table
    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", "", ""
        };
        strings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            strings[n] = decode(encoded[n]);
        }
    }

    /**
     * XORs each character with one of five keys chosen by its position modulo 5, so positions 0, 5
     * and 10 share a key and position 7 (7 % 5 = 2) uses the third key. The result is interned, so
     * equal entries share one instance.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int n = 0; n < chars.length; n++) {
            int key;
            switch (n % 5) {
                case 0:
                    key = 8;
                    break;
                case 1:
                    key = 123;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 124;
                    break;
                default:
                    key = 98;
                    break;
            }
            chars[n] = (char) (chars[n] ^ key);
        }
        return new String(chars).intern();
    }

    static final String tag = ImageLoader.class.getSimpleName();

    private final ActivityDispatcher scheduler;
    final TaskQueue taskQueue;

    private final Context context;
    /**
     * A URI with an entry here is skipped by startLoading and counts as loaded in isLoaded.
     */
    Map<URI, Drawable> drawables = new HashMap<URI, Drawable>();
    /**
     * Maps a drawable back to its URI. Weak keys let an entry disappear once nothing else holds
     * the drawable.
     */
    Map<Drawable, URI> uris = new WeakHashMap<Drawable, URI>();
    /**
     * URIs of the current request that are still waiting. It is reset by each startLoading and
     * emptied by storeBitmap, and checkFinished flushes once it is empty.
     */
    private Set<URI> pendingUris = new HashSet<URI>();
    /**
     * Request id for each URI handed to the listener, so handleResponse can pass the right id to
     * onBitmapLoaded.
     */
    private Map<URI, Integer> requestIds = new HashMap<URI, Integer>();
    /**
     * Callbacks keyed by request id. Each startLoading clears the map, so only the newest
     * request's callback is kept.
     */
    Map<Integer, List<BaseTask>> callbacks = new ConcurrentHashMap<Integer, List<BaseTask>>();
    final ImageCache imageCache;
    final UriLoadTracker memoryCache = new UriLoadTracker(this);
    Listener listener;
    EventRecorder networkLoader;
    LocalLoader localLoader;
    /**
     * Incremented by each startLoading. A completion whose id differs from this value is ignored
     * by checkFinished.
     */
    private int requestCount = 0;
    /**
     * Supported schemes that can be retrieved through this ImageLoader
     */
    private static final Set<String> supportedSchemes = Collections.unmodifiableSet(new KeySet());

    private DrawableUriRegistry uriCollector;
    private Map<String, Decoder> decoders;
    /**
     * Counts constructions only while BaseTask.enabled is set.
     */
    public static int instanceCount = 0;

    public static boolean isSupportedScheme(final String scheme) {
        return supportedSchemes.contains(scheme);
    }

    /**
     * Marks the parsed URI as loaded in memoryCache. An unparsable string is logged and otherwise
     * ignored.
     */
    private void cancelUri(String uriString) {
        URI uri = null;
        try {
            uri = new URI(uriString);
        } catch (URISyntaxException e) {
            Logger.warnWithCause(tag, strings[15], e);
        }
        if (uri != null) {
            memoryCache.markLoaded(uri);
        }
    }

    /**
     * The scheduler's thread check runs before anything else. A parsable URI is then loaded on its
     * own, with a NoopRunnable as the callback.
     */
    private void requestUri(String uriString) {
        taskQueue.getScheduler().checkThread();
        URI uri = null;
        try {
            uri = new URI(uriString);
        } catch (URISyntaxException e) {
            Logger.warnWithCause(tag, strings[8], e);
        }
        if (uri != null) {
            List<URI> uris = new LinkedList<URI>();
            uris.add(uri);
            startLoading(uris, new NoopRunnable(this));
        }
    }

    /**
     * Nothing here is persisted: the checksum is a constant 0 and the lifecycle hooks below do
     * nothing.
     */
    @Override
    public long computeChecksum() {
        return 0;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void load() {

    }

    @Override
    public void onSaved() {

    }

    public ImageLoader(Context context, ActivityDispatcher dispatcher, ExecutorService executorService,
                       NetworkMonitor networkMonitor, TaskQueue taskQueue) {
        // Holds the application context, which lives as long as the process rather than one
        // component.
        this.context = context.getApplicationContext();
        this.scheduler = dispatcher;
        this.taskQueue = taskQueue;

        // If the method lookup throws, the error is logged and any loader not yet built stays
        // null. Construction then carries on.
        try {
            networkLoader = new Chain(this).bind(strings[2],
                    ApptimizeCore.declaredMethod(ImageLoader.class, String.class)).build(taskQueue.getScheduler());
            localLoader = new FileLoader(this).bind(strings[0],
                    ApptimizeCore.declaredMethod(ImageLoader.class, String.class)).build(taskQueue.getScheduler());
        } catch (NoSuchMethodException e) {
            Logger.severeWithCause(tag, strings[1], e);
        }

        imageCache = new ImageCache(new BitmapDeliverer(this), context, executorService, networkMonitor,
                memoryCache);

        uriCollector = new DrawableUriRegistry(this);
        // Register handlers for embedded data
        decoders = new HashMap<String, Decoder>();
        // Each decoder writes into the same uriCollector, which resolveUris clears and then reads.
        for (String scheme : supportedSchemes) {
            decoders.put(scheme, Decoder.create(uriCollector));
        }
        if (BaseTask.enabled) instanceCount++;
    }

    public Resources getResources() {
        return context.getResources();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Checks the value against the converter's source type before casting it. For example, a
     * converter expecting String that is given a JSONObject throws, which lets resolveUris try a
     * namespace converter instead.
     */
    private static <S, T> void applyValue(Converter<S, T> decoder, Object value) throws JSONException {
        Logger.verbose(tag, strings[13] + decoder + strings[12] + value);
        if (decoder.getSourceType().isInstance(value)) {
            S cast = decoder.getSourceType().cast(value);
            decoder.convert(cast);
        } else {
            throw new JSONException(strings[14] + value);
        }
    }

    /**
     * Synchronized because every pass clears and refills the shared registry. Values that are not
     * UriRequests, and request types with no decoder, are skipped. When the main decoder rejects a
     * value, the converter for the request's namespace gets one try.
     */
    private synchronized List<URI> resolveUris(List<VariantValue> variables) {
        List values = VariantValue.toRequests(variables);

        uriCollector.clear();
        // Look at each variable to see if we can handle it (meaning, any
        // request types we can load)
        try {
            for (Object value : values) {
                if (value instanceof UriRequest) {
                    UriRequest uriRequest = (UriRequest) value;
                    if (decoders.containsKey(uriRequest.getType())) {
                        Decoder decoder = decoders.get(uriRequest.getType());
                        try {
                            applyValue(decoder, uriRequest.getValue());
                        } catch (JSONException e) {
                            Converter<?, ?> namespaceDecoder = decoder.forNamespace(uriRequest.getNamespace());
                            if (namespaceDecoder != null) {
                                // A failure here ends the whole pass
                                applyValue(namespaceDecoder, uriRequest.getValue());
                            } else {
                                Logger.warnWithCause(tag, strings[3], e);
                            }
                        }
                    }
                }
            }
        } catch (JSONException | GuardException e) {
            Logger.warnWithCause(tag, strings[4], e);
        }

        Logger.verbose(tag, strings[5] + uriCollector.getUris());
        return uriCollector.getUris();
    }

    /**
     * When nothing resolves, the callback runs at once on the calling thread, and requestCount is
     * left unchanged.
     */
    public void loadUris(List<VariantValue> variables, BaseTask callback) {
        List<URI> uris = resolveUris(variables);
        if (uris.isEmpty()) {
            callback.run(); //continue execution
            return;
        }
        startLoading(uris, callback);
    }

    /**
     * Starting a request drops the previous request's pending URIs and callbacks. For example,
     * with u1 already in drawables and u2 sent to the image cache, pendingUris becomes {u2}, and
     * the callback waits until onBitmapLoaded(u2, ..., id) empties the set.
     */
    private synchronized void startLoading(List<URI> uris, BaseTask callback) {
        requestCount++;

        pendingUris.clear();
        callbacks.clear();
        for (URI uri : uris) {
            if (!drawables.containsKey(uri)) {
                Logger.debug(tag, strings[20] + uri);

                pendingUris.add(uri);
                String scheme = uri.getScheme();

                // URIs with this scheme need the listener. Without one, the URI is dropped from
                // pending so it cannot block completion.
                if (scheme.equals(strings[17])) {
                    if (listener == null) {
                        pendingUris.remove(uri);
                        continue; // Cannot support with no listener
                    }
                    requestIds.put(uri, requestCount);
                    listener.loadUri(uri);
                } else if (scheme.equals(strings[19]) || scheme.equals(strings[21])) {
                    imageCache.load(uri, requestCount);
                } else if (scheme.equals(strings[16])) {
                    pendingUris.remove(uri);
                } else {
                    Logger.warn(tag, strings[18] + uri);
                }
            }
        }
        // The callback must be registered before checkFinished, so that an immediate flush can
        // find it.
        callbacks.put(requestCount, new ArrayList<BaseTask>());
        callbacks.get(requestCount).add(callback);
        // If nothing is pending, finish now; otherwise the loaders call back
        checkFinished(requestCount);

    }

    /**
     * Suppose requestCount is 3: a late completion carrying id 2 returns here without effect.
     * Callbacks are flushed through the dispatcher's queue, so they do not run on the thread that
     * called in.
     */
    private synchronized void checkFinished(int id) {
        if (id != requestCount) {
            // stale load request
            return;
        }

        if (pendingUris.isEmpty()) {
            // Run any callbacks and execute anything waiting for this load request
            scheduler.enqueue(new BatchFlushRunnable(this, id));
            UriLoadTracker.accessFlushLoaded(memoryCache);
        }
    }

    /**
     * Wraps the bitmap with the app resources, records it in both maps, and marks it loaded before
     * clearing it from pending. This method does not check for completion by itself.
     */
    private synchronized void storeBitmap(URI uri, Bitmap bitmap) {
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        memoryCache.markLoaded(uri);
        drawables.put(uri, drawable);
        uris.put(drawable, uri);

        pendingUris.remove(uri);
    }

    /**
     * This method is called when a bitmap has been loaded. It stores the bitmap and, once
     * nothing is pending for the current request, runs its callbacks
     *
     * @param uri    the resource loaded
     * @param bitmap the resulting bitmap
     * @param id     for checking the validity of this call
     */
    final synchronized void onBitmapLoaded(URI uri, Bitmap bitmap, int id) {
        Logger.info(tag, strings[6] + uri);

        storeBitmap(uri, bitmap);

        checkFinished(id);
    }

    /**
     * Rejects content that lacks the expected prefix, removes a leading part as long as table
     * entry 11, and base64-decodes the rest with default flags.
     */
    private byte[] decodeDataUri(String uriString) throws IOException {
        if (!uriString.startsWith(strings[9])) {
            throw new IOException(strings[10] + uriString);
        }
        String base64Content = uriString.substring(strings[11].length());

        return Base64.decode(base64Content, Base64.DEFAULT);
    }

    /**
     * The raw bytes are cached for every parsed URI. Completion is reported only for URIs that
     * have a recorded request id, and each failure type is logged under its own message.
     */
    public void handleResponse(JSONObject json) {
        try {
            String content = json.getString(strings[27]);
            byte[] data = decodeDataUri(content);
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            URI uri = new URI(json.getString(strings[23]));
            memoryCache.store(uri, data);
            if (requestIds.containsKey(uri)) {
                int id = requestIds.get(uri);
                onBitmapLoaded(uri, bitmap, id);
            } else {
                Logger.info(tag, strings[26] + uri);
            }
        } catch (JSONException e) {
            Logger.errorWithCause(tag, strings[22], e);
        } catch (IOException e) {
            Logger.errorWithCause(tag, strings[24], e);
        } catch (URISyntaxException e) {
            Logger.errorWithCause(tag, strings[25], e);
        }
    }

    @Override
    public void load(BaseEvent component, BaseTask callback) {
        loadUris(component.getSegments(), callback);
    }

    /**
     * Reads bitmaps synchronously from disk and stores them without touching the request id or
     * pending checks. The first missing bitmap ends the loop, and the runnable still runs
     * afterwards.
     */
    @Override
    public void loadBitmaps(BaseEvent baseEvent, BaseTask runnable) {
        for (URI uri : resolveUris(baseEvent.getSegments())) {
            Bitmap bitmap = imageCache.readFromDisk(uri);
            if (bitmap == null) {
                Logger.warn(tag, String.format(strings[7], uri));
                break;
            }
            storeBitmap(uri, bitmap);
        }
        runnable.run();
    }

    /**
     * Returns a new lookup bound to this loader on every call.
     */
    public Callback createHandler() {
        return new DrawableUriLookup(this);
    }

    /**
     * Re-resolving clears and refills the shared registry. An empty URI list counts as loaded.
     */
    public synchronized boolean isLoaded(List<VariantValue> variables) {
        List<URI> uris = resolveUris(variables);

        for (URI uri : uris) {
            if (!drawables.containsKey(uri)) {
                return false;
            }
        }

        return true;
    }
}
