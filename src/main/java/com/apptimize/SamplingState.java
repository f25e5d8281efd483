/*
 * Picks a process-wide sampling level from a level stored in a file, the passed conditions and the
 * low bits of a UUID key, then exposes it through static queries. Before configure runs, the level
 * is UNSET and every query returns false. configure calls loadStoredState first because both its
 * own steps and isInSample consult storedState.
 */
package com.apptimize;

import android.content.Context;

import java.io.File;
import java.util.UUID;

public class SamplingState {
    private static final String[] strings;

    static {
        strings = decodeAll(new String[] {"", "", "", "", ""});
    }

    private static final String logTag = SamplingState.class.getSimpleName();
    /**
     * Read by all the query methods; configure is its only writer.
     */
    private static SamplingLevel currentState = SamplingLevel.UNSET;
    private static SamplingLevel storedState = SamplingLevel.UNSET;

    public static void configure(Context context, String appStateKey, SamplingConditions conditions) {
        int controlFlag = Apptimize.controlFlag;

        // Set first, so an unparseable key, which returns early below, leaves the level DISABLED
        // and logs nothing.
        SamplingState.currentState = SamplingLevel.DISABLED;
        SamplingState.loadStoredState(context);

        UUID uuid;
        try {
            uuid = UUID.fromString(appStateKey);
        } catch (Exception e) {
            return;
        }

        // Each step settles the state, unless the control flag is set, in which case the following steps run as well.
        boolean decided = false;
        // In this branch the UUID is not used: a stored level wins, otherwise an eligible app is
        // ACTIVE and any other is DISABLED.
        if (conditions.skipsSampling()) {
            if (storedState != SamplingLevel.UNSET) {
                currentState = storedState;
                decided = controlFlag == 0;
            }
            if (!decided && conditions.isEligible()) {
                currentState = SamplingLevel.ACTIVE;
                decided = controlFlag == 0;
            }
            if (!decided) {
                currentState = SamplingLevel.DISABLED;
                decided = controlFlag == 0;
            }
        }

        if (!decided && storedState != SamplingLevel.UNSET) {
            currentState = storedState;
            decided = controlFlag == 0;
        }

        if (!decided && conditions.isEligible()) {
            // Example: if ACTIVE's fraction were 0.5 and the key scaled to 0.3, the level becomes
            // ACTIVE, and it moves to ENABLED only if 0.3 is also below ENABLED's fraction. A miss
            // on either test ends the decision even when the flag is set.
            currentState = isInSample(uuid, SamplingLevel.ACTIVE) ? SamplingLevel.ACTIVE : SamplingLevel.NOT_SAMPLED;
            if (currentState != SamplingLevel.ACTIVE || !isInSample(uuid, SamplingLevel.ENABLED)) {
                decided = true;
            } else {
                currentState = SamplingLevel.ENABLED;
                decided = controlFlag == 0;
            }
        }

        // Reached when nothing above settled the level or the flag is set; SAMPLED is tried before
        // ENABLED.
        if (!decided && isInSample(uuid, SamplingLevel.SAMPLED)) {
            currentState = SamplingLevel.SAMPLED;
            decided = controlFlag == 0;
        }

        // If this also misses, the level stays at whatever an earlier step set, or DISABLED.
        if (!decided && isInSample(uuid, SamplingLevel.ENABLED)) {
            currentState = SamplingLevel.ENABLED;
        }

        Logger.logStatus(logTag, strings[4] + getStateValue());
    }

    public static int getStateValue() {
        return currentState.getValue();
    }

    public static boolean isActive() {
        // ENABLED counts as active too, so isActive and isEnabled can both be true.
        return (currentState == SamplingLevel.ACTIVE || currentState == SamplingLevel.ENABLED);
    }

    public static boolean isSampled() {
        return currentState == SamplingLevel.SAMPLED;
    }

    public static boolean isEnabled() {
        return currentState == SamplingLevel.ENABLED;
    }

    private static boolean isInSample(UUID uuid, SamplingLevel state) {
        long fraction;
        long mask = 0xfffffff;
        // A stored level equal to the one asked about always counts as a hit, so a saved decision
        // holds across runs.
        if (storedState == state) {
            return true;
        } else {
            // The low 28 bits are scaled to the range 0 to 1. For example, 0x4000000 gives
            // 67108864/268435455, about 0.25, which is in the sample for any level whose fraction
            // is above 0.25. The same key always gives the same answer.
            fraction = (uuid.getLeastSignificantBits()) & mask;
            return ((double) fraction / mask < state.getFraction());
        }
    }

    private static void loadStoredState(Context context) {
        int controlFlag = Apptimize.controlFlag;

        // A missing file or a parse failure leaves stateValue at UNSET's value.
        storedState = SamplingLevel.UNSET;
        long stateValue = storedState.getValue();
        String stateString = JsonConverter.readFile(new File(strings[0], strings[1]));
        if (stateString != null) {
            try {
                stateValue = Long.parseLong(stateString);
            } catch (Exception reason) {
                Logger.logFailure(logTag, strings[2] + stateString, reason);
            }
        }
        // Maps the number back to a level by value. With the control flag zero, every level is
        // compared; otherwise only the first is. No match keeps UNSET.
        for (SamplingLevel it : SamplingLevel.values()) {
            if (it.getValue() == stateValue) {
                storedState = it;
                break;

            } else if (controlFlag == 0) continue;
            break;
        }

        // Logs only when the file read returned text.
        if (stateString != null) {
            Logger.logStatus(logTag, strings[3] + storedState.getValue());
        }
    }

    // Each character is XOR-ed with a five-value key that repeats by position.
    private static String[] decodeAll(String[] encoded) {
        // Rewrites the given array in place and returns that same array; each result is interned.
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                // Positions 0, 5, 10 and so on share one key, as do 1, 6, 11, and so on.
                switch (i % 5) {
                    case 0:
                        key = 103;
                        break;
                    case 1:
                        key = 42;
                        break;
                    case 2:
                        key = 61;
                        break;
                    case 3:
                        key = 27;
                        break;
                    default:
                        key = 19;
                        break;
                }
                // XOR undoes itself, so running the same routine again restores the input.
                chars[i] = (char) (chars[i] ^ key);
            }
            encoded[index] = new String(chars).intern();
        }
        return encoded;
    }
}
