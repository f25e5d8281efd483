/*
 * The Callback that looks up URIs and drawables in the ImageLoader's two maps, holding the
 * loader's lock for each read.
 */
package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

import java.net.URI;

// Resolves URIs to the drawables ImageLoader has loaded, and drawables back to their URIs.
class DrawableUriLookup implements Callback {
    final ImageLoader imageLoader;

    DrawableUriLookup(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    @Override
    public void unsupportedWrite(Drawable drawable) {
        Logger.debug(ImageLoader.tag, String.valueOf(drawable));
    }

    @Override
    public URI unsupportedRead(Drawable drawable) {
        // Reading under the loader's monitor orders these reads with any other code that
        // synchronizes on the same loader.
        synchronized (imageLoader) {
            URI uri = imageLoader.uris.get(drawable);
            // An InsetDrawable wrapped around a loaded drawable is not itself a key, so on a miss
            // the inner drawable is tried.
            if (uri == null && drawable instanceof InsetDrawable) {
                uri = imageLoader.uris.get(InsetDrawableUnwrapper.unwrap((InsetDrawable) drawable));
            }
            return uri;
        }
    }

    @Override
    public Drawable recordUri(URI uri) {
        synchronized (imageLoader) {
            // Null when that URI has not been loaded.
            return imageLoader.drawables.get(uri);
        }
    }

    @Override
    public Resources getResources() {
        return imageLoader.getResources();
    }
}
