/*
 * Post-processes a hooked method's return value. A StackTraceElement array comes back as a new
 * array with certain native frames dropped. Null passes through, and any other type is logged as a
 * warning and returned unchanged. The class-name prefixes and the warning text come from the names
 * table, which is built once at class load.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

class StackTraceFilter implements MethodInvocation
{
    StackTraceFilter() {
    }

    @Override
    public Object invoke(final Method method, final Object target, final Object returnValue) {
        if (returnValue == null) {
            return returnValue;
        }

        // Any other type is returned as it came, and the warning includes its class name so the
        // unexpected type shows in the log.
        if (!(returnValue instanceof StackTraceElement[])) {
            Logger.warn(LogTags.MAIN, StackTraceFilter.names[1] + returnValue.getClass().getName());
            return returnValue;
        }

        StackTraceElement previous = null;
        final StackTraceElement[] elements = (StackTraceElement[])returnValue;
        // The frames are copied into an ArrayList because the list from Arrays.asList is
        // fixed-size and its iterator cannot remove. The caller's array is left unchanged.
        final List<StackTraceElement> elementsAsList = new ArrayList<StackTraceElement>(Arrays.asList(elements));
        final Iterator<StackTraceElement> it = elementsAsList.iterator();

        while (it.hasNext()) {
            final StackTraceElement current = it.next();

            if (previous != null) {
                // a native frame that directly follows the Java frame of the same method is removed
                if (!previous.isNativeMethod() && current.isNativeMethod() &&
                        previous.getClassName().equals(current.getClassName()) &&
                        previous.getMethodName().equals(current.getMethodName())) {
                    it.remove();
                    if (!MethodListener.loopSkipped) {
                        continue;
                    }
                }

                // native frames after a names[0] frame are removed unless their class starts with names[2]
                if (previous.getClassName().startsWith(StackTraceFilter.names[0]) &&
                        current.isNativeMethod() &&
                        !current.getClassName().startsWith(StackTraceFilter.names[2])) {
                    it.remove();
                    if (!MethodListener.loopSkipped) {
                        continue;
                    }
                }
            }
            // previous only advances past kept frames, so after a removal the next frame is
            // compared with the last kept one. For example, given [Foo.bar Java, Foo.bar native,
            // Foo.bar native], both native frames are checked against the Java frame, and both are
            // removed.
            previous = current;
            if (MethodListener.loopSkipped) {
                break;
            }
        }

        // Passing a correctly sized array makes toArray fill and return that array with exactly
        // the kept frames.
        return elementsAsList.toArray(new StackTraceElement[elementsAsList.size()]);
    }

    private final static String[] names = StackTraceFilter.unscrambleNames();

    /**
     * Builds the names table once, at class initialisation. Each output string has the same length
     * as its input and is interned.
     */
    private static String[] unscrambleNames() {
        final String[] encoded = {"", "", ""};
        final String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            final char[] chars = encoded[n].toCharArray();
            int i = 0;
            // each character is XOR-ed with a repeating five-value key
            while (i < chars.length) {
                chars[i] = (char) (chars[i] ^ keyPart(i));
                i++;
            }
            decoded[n] = new String(chars).intern();
        }
        return decoded;
    }

    /**
     * The key value cycles with period five over the character index. For example, index 7 gives 7
     * % 5 = 2, which returns 72.
     */
    private static int keyPart(final int index) {
        switch (index % 5) {
            case 0:
                return 74;
            case 1:
                return 118;
            case 2:
                return 72;
            case 3:
                return 120;
            default:
                return 107;
        }
    }
}
