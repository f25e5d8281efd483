/*
 * Loads bitmaps for URIs on an executor and hands them to a BitmapDeliverer, keeping a file copy
 * of each downloaded image in a directory under the app's files dir. The constructor queues a task
 * that creates that directory. load queues a task that tries the file copy first, for schemes
 * accepted by isHttpUri, and otherwise fetches over the network and writes the bytes to disk. The
 * UriLoadTracker is told when each URI has been handled, and it blocks a load that must wait for
 * another one. Every disk access temporarily relaxes the thread's StrictMode policy and restores
 * it afterwards.
 */
package com.apptimize;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.StrictMode;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ExecutorService;

public class ImageCache {

   private final static String[] strings;
   private static final String tag;

   private final UriLoadTracker diskCache;
   private final NetworkMonitor networkMonitor;
   private BitmapDeliverer callback;
   private ExecutorService executor;

   Context context;

    public ImageCache(BitmapDeliverer callback, Context context, ExecutorService executorService, NetworkMonitor networkMonitor, UriLoadTracker diskCache) {
        this.callback = callback;
        this.context = context;
        this.executor = executorService;
        this.networkMonitor = networkMonitor;
        this.diskCache = diskCache;
        // The directory task is queued before any load or preload task of this instance. An
        // executor that runs tasks in submission order therefore creates the directory before any
        // file is written.
        executorService.submit(new FlushRunnable(this));
    }

    public void load(URI uri, int offset) {
        executor.submit(new UploadRunnable(this, uri, offset));
    }

    /**
     * Runs on the executor thread. The delivered offset is the one passed to load, unchanged.
     */
    private void loadAndDeliver(URI uri, int offset) {
        // Check disk cache first
        if (isHttpUri(uri)) {
            Bitmap bitmap = readFromDisk(uri);
            if (bitmap != null) {
                // Mark as loaded into memory
                diskCache.markLoaded(uri);
                // Deliver bitmap immediately, don't load from network
                callback.deliverBitmap(uri, bitmap, offset);
                return;
            }
        }

        // Attempt load
        Bitmap bitmap = this.loadBitmap(uri);
        // The tracker is marked even when loading failed, but only a non-null bitmap is delivered.
        diskCache.markLoaded(uri);
        if (bitmap != null) {
            callback.deliverBitmap(uri, bitmap, offset);
        }
    }

    private Bitmap loadBitmap(URI uri) {
        // When offline, a warning is logged and null is returned without touching the disk copy.
        if (networkMonitor.isOffline()) {
            Logger.warning(tag, strings[3] + uri);
            return null;
        }

        // When the tracker reports this URI as pending elsewhere, this waits for that load and
        // then reads the file it wrote instead of downloading again.
        if (diskCache.isOffline(uri)) {
            diskCache.awaitLoad(uri);
            return readFromDisk(uri);
        }

        URLConnection connection;
        try {
            AppUtils.tagThreadForTraffic();
            connection = uri.toURL().openConnection();
            // The connect and read timeouts are each 15 000 ms.
            connection.setConnectTimeout(1000 * 15);
            connection.setReadTimeout(1000 * 15);
            connection.connect();

            byte[] bytes;
            try (BufferedInputStream inputStream = new BufferedInputStream(connection.getInputStream())) {
                bytes = Codec.readAll(inputStream);
            }
            // The bytes are stored before decoding, so they stay on disk even when BitmapFactory
            // cannot decode them and returns null.
            writeToDisk(uri, bytes);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (MalformedURLException e) {
            Logger.error(tag, strings[6], e);
            return null;
        } catch (SocketTimeoutException e) {
            Logger.debug(tag, strings[5] + uri);
            return null;
        } catch (IOException e) {
            Logger.warning(tag, strings[4], e);
            return null;
        }
    }

    /**
     * Returns null when the file is missing, cannot be opened or cannot be decoded.
     */
    public Bitmap readFromDisk(URI uri) {
        File file = new File(getCacheDir(context), toFileName(uri));
        // The previous policy is restored in the outer finally on every path, including the early
        // return for a missing file.
        StrictMode.ThreadPolicy oldThreadPolicy = StrictMode.allowThreadDiskWrites();

        try {
            if (!file.exists()) { return null; }

            BufferedInputStream inputStream = null;
            try {
                // Can throw FileNotFoundException
                inputStream = new BufferedInputStream(new FileInputStream(file));

                // decodeStream returns null for data it cannot decode, and that null is passed
                // back to the caller.
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                return bitmap;
            } catch (Exception e) {
                // Catch all exceptions, including FileNotFound
                Logger.error(tag, strings[2] + uri, e);
                // Closing the inputStream can throw, and its state doesn't matter,
                // so swallow the exception
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (Exception ignored) {
                }
                return null;
            }
        } finally {
            StrictMode.setThreadPolicy(oldThreadPolicy);
        }
    }

    /**
     * Any failure is logged and swallowed, so loadBitmap still decodes the downloaded bytes when
     * the write fails.
     */
    public void writeToDisk(URI uri, byte[] bytes) {
        File file = new File(getCacheDir(context), toFileName(uri));

        try {
            StrictMode.ThreadPolicy oldThreadPolicy = StrictMode.allowThreadDiskWrites();
            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                FileChannel fileChannel = outputStream.getChannel();
                fileChannel.write(ByteBuffer.wrap(bytes));
            } finally {
                // The policy is restored before the outer catch runs, so it is also restored when
                // opening or writing the file throws.
                StrictMode.setThreadPolicy(oldThreadPolicy);
            }
        } catch (Exception e) {
            Logger.error(tag, strings[7] + uri, e);
        }
    }

    public boolean contains(URI uri) {
        return new File(getCacheDir(context), toFileName(uri)).exists();
    }

    public boolean isHttpUri(URI uri) {
        String scheme = uri.getScheme();
        return (scheme.equals(strings[1]) || scheme.equals(strings[0]));
    }

    /**
     * This only builds the path and never creates the directory; ensureCacheDir does that.
     */
    public static File getCacheDir(Context context) {
        StrictMode.ThreadPolicy oldThreadPolicy = StrictMode.allowThreadDiskWrites();
        try {
            return new File(context.getFilesDir().getPath(), strings[8]);
        } finally {
            StrictMode.setThreadPolicy(oldThreadPolicy);
        }
    }

    // Creates the cache directory; a failure is not reported here
    final void ensureCacheDir() {
        StrictMode.ThreadPolicy oldThreadPolicy = StrictMode.allowThreadDiskWrites();
        try {
            // mkdir's boolean result is ignored, and so is the case where the directory already
            // exists.
            getCacheDir(context).mkdir();
        } finally {
            StrictMode.setThreadPolicy(oldThreadPolicy);
        }
    }

    private String toFileName(URI uri) {
        // For example, a URI ending in "img/a.png" becomes a name ending in "img_a.png". Removing
        // every slash keeps the file directly inside the cache directory.
        return uri.toString().replace('/', '_');
    }

    public void preload(Set<URI> uris) {
        // The set is held by reference and read only when the task runs on the executor.
        executor.submit(new PreloadRunnable(this, uris));
    }

    // XORs each character with a repeating five-value key
    private static String decode(String s) {
        char[] d = s.toCharArray();
        for (int i = 0; i < d.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 94;
                    break;
                case 1:
                    key = 89;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 118;
                    break;
            }
            d[i] = (char) (d[i] ^ key);
        }
        return new String(d).intern();
    }

    static {
        String[] t = new String[9];
        t[0] = decode("");
        t[1] = decode("");
        t[2] = decode("");
        t[3] = decode("");
        t[4] = decode("");
        t[5] = decode("");
        t[6] = decode("");
        t[7] = decode("");
        t[8] = decode("");
        strings = t;
        // tag is the simple class name "ImageCache" and is used by every log call.
        tag = ImageCache.class.getSimpleName();
    }

    /**
     * Hands each URI of the set to the disk cache for preloading.
     */
    private class PreloadRunnable implements Runnable {

        Set<URI> uris;
        private final ImageCache outer;

        private PreloadRunnable(ImageCache outer, Set<URI> uris) {
            this.outer = outer;
            this.uris = uris;
        }

        @Override
        public void run() {
            for (Iterator<URI> iterator = uris.iterator(); iterator.hasNext();) {
                URI uri = iterator.next();
                // Each URI is passed to the tracker in the set's iteration order.
                outer.diskCache.preload(uri);
            }
        }
    }

    /**
     * Loads the bitmap for a URI and delivers it.
     */
    private class UploadRunnable implements Runnable {
        private final URI uri;
        private final int offset;
        private final ImageCache outer;

        private UploadRunnable(ImageCache outer, URI uri, int offset) {
            this.outer = outer;
            this.uri = uri;
            this.offset = offset;
        }

        @Override
        public void run() {
            outer.loadAndDeliver(uri, offset);
        }
    }

    private class FlushRunnable implements Runnable {

        private final ImageCache outer;

        public FlushRunnable(ImageCache outer) {
            this.outer = outer;
        }

        @Override
        public void run() {
            // Runs on the executor thread, so the directory is created off the thread that built
            // the ImageCache.
            outer.ensureCacheDir();
        }
    }
}
