/*
 * Tracks which URIs have finished loading for an ImageLoader and lets threads block until a given
 * URI is loaded. awaitLoad registers or reuses a one-shot latch per URI under the object's
 * monitor, asks the local loader to load the URI, and waits. markLoaded records the URI, removes
 * and releases its latch, then notifies the network loader. evict forgets a loaded URI so a later
 * awaitLoad waits again, and flushLoaded hands a copy of the loaded set to the image cache's
 * preload.
 */
package com.apptimize;

import java.net.URI;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * Monitor-locked record of the loaded URIs, with latches for callers waiting on a load.
 */
public class UriLoadTracker {
    /**
     * Owning loader; most methods here use its task queue settings, caches or loaders.
     */
    final ImageLoader imageLoader;

    /**
     * One latch per URI still awaited, guarded by this. markLoaded removes the entry, so after an
     * evict a later wait creates a fresh latch.
     */
    private final Map<URI, CountDownLatch> latchesByUri;
    private final Set<URI> loadedUris;

    UriLoadTracker(final ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        latchesByUri = new HashMap<URI, CountDownLatch>();
        loadedUris = new HashSet<URI>();
    }

    UriLoadTracker(final ImageLoader imageLoader, final LoaderAccess access) {
        this(imageLoader);
    }

    /**
     * The uri argument is ignored; the result is just the negated online flag from the settings.
     */
    public boolean isOffline(final URI uri) {
        return !imageLoader.taskQueue.getSettings().isOnline();
    }

    public void awaitLoad(final URI uri) {
        final int flag = ImageLoader.instanceCount;
        CountDownLatch latch;
        synchronized (this) {
            // Already loaded: return at once without sending a load request.
            if (loadedUris.contains(uri)) {
                return;
            }
            // Waiters on the same URI share one latch, so a single markLoaded releases all of
            // them.
            latch = latchesByUri.get(uri);
            if (null == latch) {
                latch = new CountDownLatch(1);
                latchesByUri.put(uri, latch);
            }
        }
        imageLoader.localLoader.send(UriLoadTracker.lookupStrings[2], uri.toString());
        // Waits outside the monitor; holding it here would block markLoaded, and the latch would
        // never open.
        while (latch.getCount() != 0) {
            try {
                latch.await();
                continue;
            }
            catch (InterruptedException e) {
                // When flag is zero, an interrupt is logged and the wait resumes, so it does not
                // end awaitLoad.
                Logger.warn(ImageLoader.tag, UriLoadTracker.lookupStrings[1], e);
                if (flag == 0) {
                    continue;
                }
            }

            break;
        }
    }

    public void markLoaded(final URI uri) {
        final int flag = ImageLoader.instanceCount;
        final CountDownLatch latch;
        synchronized (this) {
            // The URI is marked loaded in the same locked step that removes its latch, so a waiter
            // arriving afterwards returns at once instead of creating a new latch.
            loadedUris.add(uri);
            latch = latchesByUri.get(uri);
            latchesByUri.remove(uri);
        }
        // countDown runs outside the lock; a URI nobody waited on has no latch.
        if (null != latch) {
            latch.countDown();
        }
        // Notifies the network loader with lookup string 0, the loader's checksum and the URI
        // string.
        imageLoader.networkLoader.call(UriLoadTracker.lookupStrings[0], imageLoader.computeChecksum(), new Object[]{uri.toString()});
        if (flag != 0) {
            BaseTask.enabled = !BaseTask.enabled;
        }
    }

    void store(final URI uri, final byte[] array) {
        // Writes to disk when the cache already holds the URI or caching is enabled, then drops
        // any memory-cache entry for it.
        if (this.imageLoader.imageCache.contains(uri) || imageLoader.taskQueue.getSettings().isCacheEnabled()) {
            imageLoader.imageCache.writeToDisk(uri, array);
            imageLoader.memoryCache.evict(uri);
        }
    }

    /**
     * Only the loaded mark is removed; the next awaitLoad blocks until another markLoaded.
     */
    synchronized void evict(final URI uri) {
        loadedUris.remove(uri);
    }

    // Asks the SDK thread (here or in a peer process) to load the URI
    void preload(final URI uri) {
        imageLoader.localLoader.send(UriLoadTracker.lookupStrings[2], uri.toString());
    }

    private void flushLoaded() {
        // Skips only when settings report offline and there is no connected listener.
        final boolean skip = !this.imageLoader.taskQueue.getSettings().isOnline() && (this.imageLoader.listener == null || !this.imageLoader.listener.isConnected());
        if (!skip) {
            synchronized (this) {
                // Passes a copy taken under the lock, so the cache never sees the set change while
                // it preloads.
                imageLoader.imageCache.preload(new HashSet<URI>(loadedUris));
            }
        }
    }

    /**
     * Static entry point that lets other classes in the package trigger the private flushLoaded.
     */
    static void accessFlushLoaded(final UriLoadTracker tracker) {
        tracker.flushLoaded();
    }

    private static final String[] lookupStrings;

    static {
        final String[] decoded = new String[3];
        decoded[0] = decode("");
        decoded[1] = decode("");
        decoded[2] = decode("");
        lookupStrings = decoded;
    }

    // Reverses the XOR obfuscation applied to the string constants.
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        int index = 0;
        // The guard skips empty input; otherwise keys cycle by index mod 5 as in a plain loop.
        if (chars.length > 0) do {
            final int key;
            switch (index % 5) {
                case 0:
                    key = 87;
                    break;
                case 1:
                    key = 66;
                    break;
                case 2:
                    key = 9;
                    break;
                case 3:
                    key = 115;
                    break;
                default:
                    key = 25;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
}
