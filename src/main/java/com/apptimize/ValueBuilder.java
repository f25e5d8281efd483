/*
 * Turns configuration entries into experiment snapshots and variant-state maps. createValues maps
 * each DataSource subtype to a list of items, and buildRecord wraps that list in an ActionRecord
 * stamped with the activation time. buildSnapshot pairs the record with the entry's extras, and
 * storeSnapshot and storeSample put the result into caller-owned maps. collectSamples runs
 * createValues over a container's variable controls. A null item list propagates as a null
 * snapshot, which both store methods skip without error.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ValueBuilder {
    /**
     * Decoded once at class load; index 0 is the message of the exception for an unsupported
     * source, and index 1 prefixes record IDs.
     */
    private static final String[] STRINGS;

    static {
        String[] encoded = { "", "" };
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            decoded[index] = decode(encoded[index]);
        }
        STRINGS = decoded;
    }

    // Reverses the XOR masking of the string table.
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 38;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 122;
                    break;
                case 3:
                    key = 94;
                    break;
                default:
                    key = 109;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    public static void storeSnapshot(ConfigEntry entry, Map<Long, ExperimentEntry> out) {
        long activationTime = entry.options.getActivationTime();
        ExperimentEntry snapshot = buildSnapshot(entry);
        if (snapshot != null) {
            // Keyed by activation time, so two entries with the same time overwrite each other and
            // the later call wins.
            out.put(activationTime, snapshot);
        }
    }

    public static void storeSample(ConfigEntry entry, Map<String, VariantState> out,
            Map<String, Long> activationTimes) {
        String key = entry.key;
        long activationTime = entry.options.getActivationTime();
        ExperimentEntry snapshot = buildSnapshot(entry);
        // Only the first item is considered, and only when it is a VariantState; both maps use its
        // serialized form as key, so they stay aligned entry for entry.
        if (snapshot != null && !snapshot.record.getItems().isEmpty()) {
            EventBase style = snapshot.record.getItems().get(0);
            if (style instanceof VariantState) {
                VariantState variant = (VariantState)style;
                out.put(variant.toSerialized(), variant);
                activationTimes.put(variant.toSerialized(), activationTime);
            }
        }
    }

    /**
     * Returns null when the source has no value, for example a StringSource whose getValue returns
     * null.
     */
    public static ExperimentEntry buildSnapshot(ConfigEntry entry) {
        ActionRecord styles = buildRecord(entry.options, entry.key);
        if (styles == null) {
            return null;
        }

        return new ExperimentEntry(styles, entry.extras);
    }

    private static ActionRecord buildRecord(DataSource options, String key) {
        long activationTime = options.getActivationTime();
        // The ID is the table prefix followed by the decimal activation time, e.g. time 1500 gives
        // the prefix then "1500", so records with equal times share an ID.
        String guid = STRINGS[1] + String.valueOf(activationTime);

        List<EventBase> items = createValues(options, key);
        if (items == null) {
            return null;
        }

        // Built with RuleSet.EMPTY and TargetingRules.DEFAULT, the same pair given to every item
        // that createValues produces.
        return new ActionRecord(RuleSet.EMPTY, TargetingRules.DEFAULT, activationTime, null, key, null, guid, items, null, 1, 1);
    }

    // Wraps the value of the given source into a list of items; returns null when the value is missing.
    public static List<EventBase> createValues(DataSource options, String key) {
        boolean isVariantInterface = DataSource.debug;

        // The first matching type wins, which only matters if a source implements more than one of
        // these interfaces.
        if (options instanceof ValueSource) {
            ValueSource varsOptions = (ValueSource)options;

            // No null check here: the ValueSource value is passed straight to StringValue, unlike
            // the typed sources below.
            return Collections.<EventBase>singletonList(new StringValue(key, varsOptions.getValue(), false, RuleSet.EMPTY, TargetingRules.DEFAULT));
        }

        if (options instanceof StringSource) {
            String innerValue = ((StringSource)options).getValue();

            if (innerValue == null){
                return null;
            }
            return Collections.<EventBase>singletonList(new StringValue(key, innerValue, false, RuleSet.EMPTY, TargetingRules.DEFAULT));
        }
        // A null Integer means no value, so the method returns null and the callers skip the
        // entry.
        if (options instanceof IntSource) {
            Integer innerValue = ((IntSource)options).getValue();
            if (innerValue == null) {
                return null;
            }

            return Collections.<EventBase>singletonList(new IntStyle(key, innerValue, false, RuleSet.EMPTY, TargetingRules.DEFAULT));
        }
        if (options instanceof DoubleSource) {
            Double innerValue = ((DoubleSource)options).getValue();
            if (innerValue == null) {
                return null;
            }

            return Collections.<EventBase>singletonList(new DoubleStyle(key, innerValue, false, RuleSet.EMPTY, TargetingRules.DEFAULT));
        }
        // Each value of each group's variant becomes one ItemNode, in iteration order; no groups
        // yields an empty list rather than null, so storeSample then stores nothing.
        if (options instanceof ListSource) {
            ListSource listSource = ((ListSource)options);

            List<EventBase> ret = new ArrayList<EventBase>();
            for (Group group : listSource.getValue()) {
                for (VariantValue value : group.variant.values) {
                    ret.add(new ItemNode(value, RuleSet.EMPTY, TargetingRules.DEFAULT));
                    if (isVariantInterface) return ret;
                }
                if (isVariantInterface) return ret;
            }

            return ret;
        }

        // Any other subtype is rejected; null options also land here, because instanceof is false
        // for null.
        throw new IllegalArgumentException(STRINGS[0]);
    }

    // Collects the variant states of the variants whose keys are in the given set.
    public static Map<String, VariantState> collectSamples(Container options,
            Set<String> keys) {
        boolean isInterface = DataSource.debug;

        Map<String, VariantState> map = new HashMap<String, VariantState>();

        // Only configs that list items contribute; any other config leaves the returned map empty.
        if (options.getConfig() instanceof ContainerWithItems) {
            for (VariableDefinition variant : ((ContainerWithItems)options.getConfig()).getItems()) {
                // A variable is skipped when it was not requested, has no control, or has a
                // control whose value is missing or is not a VariantState.
                if (!keys.contains(variant.getKey())) {
                    if(isInterface) return map;
                    continue;
                }

                DataSource control = variant.getControl();
                if (control == null) {
                    if(isInterface) return map;
                    continue;
                }

                List<EventBase> items = createValues(control, variant.getKey());
                EventBase style = items == null || items.isEmpty() ? null : items.get(0);
                if (style == null) {
                    if(isInterface) return map;
                    continue;
                }


                if (!(style instanceof VariantState)) {
                    if(isInterface) return map;
                    continue;
                }

                VariantState state = (VariantState)style;
                // Keyed by the serialized state, so two variables that serialize equally keep only
                // the later one.
                map.put(state.toSerialized(), state);

                if (isInterface) return map;
            }
        }

        return map;
    }
}
