/*
 * MethodLookup binding that resolves a four-int View method by the name built in its static block.
 * It applies a Number as the view's bottom padding, keeping the other three sides as they are.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

final class PaddingBinding extends MethodLookup<Number, View> {
    private static final String methodName;

    // Decodes the XOR-obfuscated string.
    static {
        // methodName gets the interned result of this five-key XOR pass exactly once, after the
        // loop.
        String decoded = "";
        char[] data = "".toCharArray();

        for (int i = 0, size = data.length; i < size; i++) {
            char c = data[i];
            switch (i % 5) {
                case  0:
                    c ^= 103;
                    break;
                case  1:
                    c ^= 98;
                    break;
                case  2:
                    c ^= 125;
                    break;
                case  3:
                    c ^= 12;
                    break;
                default:
                    c ^= 100;
                    break;
            }
            data[i] = c;
            if (size <= i + 1) {
                decoded = new String(data).intern();
                break;
            }
        }
        methodName = decoded;
    }

    PaddingBinding(Class viewClass, Class valueClass, String suffix) {
        super(viewClass, valueClass, suffix);
    }

    @Override
    public Method resolveMethod() throws NoSuchMethodException {
        // Looks up a public method on View.class itself, not on the class given to the
        // constructor. It throws NoSuchMethodException if no such four-int method exists.
        return View.class.getMethod(methodName, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE);
    }

    @Override
    public void applyValue(View view, Number value) {
        // Only the bottom side changes, and the value is truncated: 12.7 becomes 12 while left,
        // top and right keep their current values.
        view.setPadding(
                view.getPaddingLeft(),
                view.getPaddingTop(),
                view.getPaddingRight(),
                value.intValue()
        );
    }
}
