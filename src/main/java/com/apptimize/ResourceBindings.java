/*
 * Registers one TextView text-size binding with the hub, converting the getter's pixels into
 * scaled pixels for the stored value.
 */
package com.apptimize;

import android.content.res.Resources;
import android.widget.TextView;

// Text size in scaled pixels (the getter answers pixels).
public class ResourceBindings {
    private static final String[] names = {"", ""};  // hidden

    public static void register(ViewEventRegistry hub, final Resources resources) {
        Converter<Float, Float> scaled = new Converter<Float, Float>() {
            @Override
            public Float convert(Float value) {
                // The forward direction returns the value unchanged.
                return value;
            }

            @Override
            public Float reverse(Float pixels) {
                // The scaled density is read on each call: 48 pixels at a scaledDensity of 3 gives
                // 16.
                return pixels / resources.getDisplayMetrics().scaledDensity;
            }

            @Override
            public Class<Float> getSourceType() {
                return Float.class;
            }

            @Override
            public Class<Float> getTargetType() {
                return Float.class;
            }
        };
        // The scaled converter is composed with a FloatConverter, and the target method is looked
        // up on TextView by name with a float parameter.
        hub.registerAndBind(Binding.create(names[0], BindingMode.PROPERTY,
                ComposedConverter.compose(scaled, new FloatConverter()),
                MethodLookup.find(TextView.class, float.class, names[1])));
    }
}
