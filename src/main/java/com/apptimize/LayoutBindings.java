package com.apptimize;

import android.view.View;

// The bottom padding (PaddingBinding sets it through the four-side setter).
public class LayoutBindings {
    private static final String[] names = {"", ""};  // hidden

    public static void register(ViewEventRegistry hub) {
        hub.registerAndBind(Binding.create(names[0], BindingMode.INTEGER, ConverterFactory.forClass(Number.class),
                new PaddingBinding(View.class, int.class, names[1])));
    }
}
