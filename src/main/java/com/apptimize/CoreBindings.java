/*
 * Registers two property bindings on TextView with the given ViewEventRegistry: text from a string
 * value through a CharSequence setter, and a colour from JSON colour data through an int setter,
 * each setter found by name with MethodLookup.
 */
package com.apptimize;

import android.graphics.Color;
import android.widget.TextView;

// Text and text colour.
public class CoreBindings {
    private static final String[] names = {"", "", "", ""};  // hidden

    public static void register(ViewEventRegistry hub) {
        hub.registerAndBind(Binding.create(names[0], BindingMode.PROPERTY, new StringCharSequenceConverter(),
                MethodLookup.find(TextView.class, CharSequence.class, names[1])));
        hub.registerAndBind(Binding.create(names[2], BindingMode.PROPERTY, new ColorJsonConverter<Integer>() {
            @Override
            protected int[] toRgbArray(Integer color) {
                // Splits a packed ARGB int into red, green, blue and alpha in that order; for
                // example 0x80FF0000 gives {255, 0, 0, 128}.
                return new int[]{Color.red(color), Color.green(color), Color.blue(color), Color.alpha(color)};
            }

            @Override
            protected Integer fromRgb(int r, int g, int b) {
                // Color.rgb sets alpha to 255, so a colour rebuilt from three components is always
                // opaque.
                return Color.rgb(r, g, b);
            }

            @Override
            public Class<Integer> getTargetType() {
                return Integer.class;
            }
        }, MethodLookup.find(TextView.class, int.class, names[3])));
    }
}
