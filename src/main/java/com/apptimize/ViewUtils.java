/*
 * Static view helpers: finding the root view of an activity, dialog or popup window, reading a
 * root view's position on screen, and testing whether a view is hidden. A log prefix for
 * unsupported screen types is built once in the static block.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.view.View;
import android.widget.PopupWindow;

public class ViewUtils {

    public static boolean enabled;


    private static final String TAG = ViewUtils.class.getSimpleName();
    private static final String logPrefix;

    static {
        // Decode the string constant
        char[] chars = "".toCharArray();
        // The prefix is built by XORing each character with one of five values chosen by its index
        // modulo 5.
        int i = 0;
        if (chars.length > 0) do {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 45);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 105);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 87);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 54);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 102);
                    break;
            }
            i++;
        } while (i < chars.length);
        logPrefix = new String(chars).intern();
    }

    public static View getRootView(Activity activity) {
        // Goes through the window's decor view, so it fails if the activity has no window yet.
        return activity.getWindow().getDecorView().getRootView();
    }

    // Resolves the root view of a Dialog or PopupWindow; other types yield null
    public static View getRootViewOf(Object screen) {
        if (screen instanceof Dialog) {
            return ((Dialog) screen).getWindow().getDecorView().getRootView();
        } else if (screen instanceof PopupWindow) {
            return ((PopupWindow) screen).getContentView().getRootView();
        }
        // Any other type, including null, is logged as prefix plus the object's string form, and
        // the method returns null.
        Logger.log(TAG, logPrefix + screen);
        return null;
    }

    // Screen position of a root view; (0, 0) for any non-root view
    public static Point getScreenPosition(View target) {
        Point location = new Point(0, 0);
        // The identity check means only a root view gets real coordinates. A child view always
        // yields (0, 0).
        if (target == target.getRootView()) {
            int[] coordinates = new int[2];
            // `getLocationOnScreen` writes x into index 0 and y into index 1.
            target.getLocationOnScreen(coordinates);
            location = new Point(coordinates[0], coordinates[1]);
        }
        return location;
    }

    public static boolean isHidden(View view) {
        // Only this view's own flag is checked, so a visible view inside a hidden parent still
        // reports false.
        return view.getVisibility() == View.INVISIBLE
                || view.getVisibility() == View.GONE;
    }
}
