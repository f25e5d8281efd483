package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

// The view background, an image URI loaded by the ImageLoader.
public class DrawableBindings {
    private static final String[] names = {"", ""};  // hidden

    public static void register(ViewEventRegistry hub, Resources resources, ImageLoader imageLoader) {
        hub.registerAndBind(Binding.create(names[0], BindingMode.PROPERTY, Decoder.create(imageLoader.createHandler()),
                MethodLookup.find(View.class, Drawable.class, names[1])));
    }
}
