package com.apptimize;

import android.graphics.Bitmap;

import java.net.URI;

/**
 * Forwards loaded bitmaps to the image loader.
 */
public class BitmapDeliverer {
    final ImageLoader imageLoader;

    BitmapDeliverer(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    /**
     * @param imageUri the URI of the image that was loaded
     * @param image the loaded Bitmap data
     * @param bitmapId the identifier of the bitmap
     */
    public void deliverBitmap(URI imageUri, Bitmap image, int bitmapId) {
        imageLoader.onBitmapLoaded(imageUri, image, bitmapId);
    }

    BitmapDeliverer(ImageLoader imageLoader, ImageLoaderAccess accessMarker) {
        this(imageLoader);
    }
}
