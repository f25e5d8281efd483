package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.net.URI;

// Resolves image URIs to drawables and back, for Decoder.
public interface Callback {
    // a drawable that has no URI is being described
    void unsupportedWrite(Drawable drawable);

    // the URI a drawable was loaded from, or null
    URI unsupportedRead(Drawable drawable);

    Drawable recordUri(URI uri);

    Resources getResources();
}
