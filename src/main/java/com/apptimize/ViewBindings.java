/*
 * Registers one float-valued property binding on View, whose method taking a float is found by
 * name through MethodLookup.
 */
package com.apptimize;

import android.view.View;

// The view alpha.
public class ViewBindings {
    private static final String[] names = {"", ""};  // hidden

    public static void register(ViewEventRegistry hub) {
        hub.registerAndBind(Binding.create(names[0], BindingMode.PROPERTY, new FloatConverter(),
                MethodLookup.find(View.class, float.class, names[1])));
    }
}
