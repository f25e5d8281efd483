/*
 * Collects every URI passed to recordUri and answers each call with the same placeholder drawable,
 * built once in the constructor. getUris returns a copy of the list so far, and clear empties it.
 * The two unsupported callback methods always throw.
 */
package com.apptimize;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

class DrawableUriRegistry implements Callback {

    final ImageLoader imageLoader;

    private List<URI> uris;
    private Bitmap bitmap;
    private BitmapDrawable drawable;


    DrawableUriRegistry(final ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        uris = new ArrayList<URI>();
        bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
        // getResources delegates to imageLoader, so the field must already be set, as it is two
        // lines above.
        drawable = new BitmapDrawable(getResources(), bitmap);
    }

    synchronized public void clear() {
        uris.clear();
    }

    synchronized public List<URI> getUris() {
        // Returning a copy lets callers iterate while other threads keep adding under the lock.
        return new ArrayList<URI>(uris);
    }

    @Override
    public void unsupportedWrite(final Drawable drawable) {
        throw new UnsupportedOperationException();
    }

    @Override
    public URI unsupportedRead(final Drawable drawable) {
        throw new UnsupportedOperationException();
    }

    @Override
    synchronized public Drawable recordUri(final URI uri) {
        uris.add(uri);
        return drawable;
    }

    @Override
    public Resources getResources() {
        return imageLoader.getResources();
    }
}
