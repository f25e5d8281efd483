/*
 * Registers one boolean binding on CompoundButton, whose binding name and setter name come from
 * the names array, with a Boolean converter.
 */
package com.apptimize;

import android.widget.CompoundButton;

// The checked state of compound buttons.
public class WidgetBindings {
    private static final String[] names = {"", ""};  // hidden

    public static void register(ViewEventRegistry hub) {
        hub.registerAndBind(Binding.create(names[0], BindingMode.BOOLEAN, ConverterFactory.forClass(Boolean.class),
                MethodLookup.find(CompoundButton.class, boolean.class, names[1])));
    }
}
