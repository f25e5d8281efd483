/*
 * Registers one ViewGroupHookListener on several single-View-argument ViewGroup methods through
 * RuntimeHooks, as soon as an instance is constructed. Below Android M, two further methods are
 * hooked first. Nothing is registered if the hook engine is not ready. Method names and the error
 * text come from the methodNames table.
 */
package com.apptimize;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

public class ViewGroupHooks {

    public ViewGroupHooks(final ViewTrackerFactory factory) {
        this.factory = factory;
        // dispatcher comes from the factory's getConfig and is set before hookViewGroup runs,
        // because that method passes this object to the listener.
        this.dispatcher = factory.getConfig();
        hookViewGroup();
    }

    static final String TAG = ViewGroupHooks.class.getSimpleName();
    ActivityDispatcher dispatcher;
    ViewTrackerFactory factory;

    private void hookViewGroup() {

        // This return happens before the try block, so shutdownHookEngine in the finally block is
        // not reached in this case.
        if (!RuntimeHooks.isHookEngineReady()) {
            return;
        }
        try {
            final ViewGroupHookListener viewHook = new ViewGroupHookListener(this);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                RuntimeHooks.addListenerIfUnhooked(
                        ViewGroup.class.getDeclaredMethod(ViewGroupHooks.methodNames[3], View.class), viewHook);
                RuntimeHooks.addListenerIfUnhooked(
                        ViewGroup.class.getDeclaredMethod(ViewGroupHooks.methodNames[0], View.class), viewHook);
                if (ViewTrackerFactory.instanceCount == 0) {
                    return;
                }
            }

            RuntimeHooks.addListenerIfUnhooked(
                    ViewGroup.class.getDeclaredMethod(ViewGroupHooks.methodNames[1], View.class), viewHook);
            RuntimeHooks.addListenerIfUnhooked(
                    ViewGroup.class.getDeclaredMethod(ViewGroupHooks.methodNames[2], View.class), viewHook);
        } catch (final NoSuchMethodException e) {
            // A method that cannot be found is logged with entry 4 of methodNames. Registrations
            // after the failing lookup are skipped.
            Logger.error(ViewGroupHooks.TAG, ViewGroupHooks.methodNames[4], e);
        } finally {
            // Runs after success, after the early return inside the try, and after a lookup
            // failure alike.
            RuntimeHooks.shutdownHookEngine();
        }
    }

    private final static String[] methodNames = ViewGroupHooks.unscrambleNames();

    /**
     * Builds methodNames once at class load. Entries 0 to 3 name hooked methods and entry 4 is log
     * text. The do-while runs only for non-empty strings.
     */
    private static String[] unscrambleNames() {
        final String[] encoded = {"", "", "", "", ""};
        final String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            final char[] chars = encoded[n].toCharArray();
            int i = 0;
            // each character is XOR-ed with a repeating five-value key
            if (chars.length > 0) do {
                chars[i] = (char) (chars[i] ^ keyPart(i));
                i++;
            } while (i < chars.length);
            decoded[n] = new String(chars).intern();
        }
        return decoded;
    }

    /**
     * Cycles with period five like StackTraceFilter's key, but with its own values. For example,
     * index 6 gives 6 % 5 = 1, which returns 18.
     */
    private static int keyPart(final int index) {
        switch (index % 5) {
            case 0:
                return 98;
            case 1:
                return 18;
            case 2:
                return 113;
            case 3:
                return 102;
            default:
                return 59;
        }
    }
}
