package com.apptimize;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

// The image of image views, an image URI loaded by the ImageLoader.
public class ImageViewBindings {
    private static final String[] names = {"", ""};  // hidden

    public static void register(ViewEventRegistry hub, ImageLoader imageLoader) {
        hub.registerAndBind(Binding.create(names[0], BindingMode.PROPERTY, Decoder.create(imageLoader.createHandler()),
                MethodLookup.find(ImageView.class, Drawable.class, names[1])));
    }
}
