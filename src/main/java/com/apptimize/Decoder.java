/*
 * Converts between a URI string and a Drawable by asking a Callback: convert parses the string and
 * looks the URI up, and reverse asks for the drawable's URI. forNamespace wraps the same pair for
 * values kept as a string field of a JSON object.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;

import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

// Converts an image value (a URI string) to a Drawable through a Callback, and back.
public class Decoder implements Converter<String, Drawable> {
    private final Callback callback;

    private Decoder(Callback callback) {
        this.callback = callback;
    }

    public static Decoder create(Callback callback) {
        return new Decoder(callback);
    }

    @Override
    public Drawable convert(String value) throws JSONException {
        try {
            return callback.recordUri(new URI(value));
        } catch (URISyntaxException e) {
            // A malformed URI comes out as a JSONException, the converter's declared failure, with
            // the parse error's text as its message.
            throw new JSONException(String.valueOf(e));
        }
    }

    @Override
    public String reverse(Drawable drawable) {
        URI uri = callback.unsupportedRead(drawable);
        // An unknown drawable is reported through unsupportedWrite and maps to null instead of a
        // string.
        if (uri == null) {
            callback.unsupportedWrite(drawable);
            return null;
        }
        return uri.toString();
    }

    @Override
    public Class<String> getSourceType() {
        return String.class;
    }

    @Override
    public Class<Drawable> getTargetType() {
        return Drawable.class;
    }

    // For values that hold the URI in an object under a namespace key
    public Converter<JSONObject, Drawable> forNamespace(final String namespace) {
        // Without a namespace no wrapper is built, and the caller gets null.
        if (namespace == null) {
            return null;
        }
        return new Converter<JSONObject, Drawable>() {
            @Override
            public Drawable convert(JSONObject value) throws JSONException {
                return Decoder.this.convert(value.getString(namespace));
            }

            @Override
            public JSONObject reverse(Drawable drawable) throws JSONException {
                // When the drawable has no URI the value is null, and org.json's put then removes
                // the key, leaving an empty object.
                return new JSONObject().put(namespace, Decoder.this.reverse(drawable));
            }

            @Override
            public Class<JSONObject> getSourceType() {
                return JSONObject.class;
            }

            @Override
            public Class<Drawable> getTargetType() {
                return Drawable.class;
            }
        };
    }
}
