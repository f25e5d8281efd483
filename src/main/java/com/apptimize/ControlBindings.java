/*
 * Registers one integer binding for SeekBar with the hub, converting through
 * IntegerNumberConverter and using a method found by name on SeekBar.
 */
package com.apptimize;

import android.widget.SeekBar;

// The key step of seek bars.
public class ControlBindings {
    private static final String[] names = {"", ""};  // hidden

    public static void register(ViewEventRegistry hub) {
        hub.registerAndBind(Binding.create(names[0], BindingMode.INTEGER, new IntegerNumberConverter(),
                MethodLookup.find(SeekBar.class, int.class, names[1])));
    }
}
