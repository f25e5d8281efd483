/*
 * Keeps per-user flags and attributes, persists them through a PersistentStore and reports changes
 * over an EventRecorder built in the constructor. evaluate() runs rules in order, then replaces
 * the flags and the attributes in that order, and each replacement sends a checksum of the current
 * state through the bridge. The checksum is an Adler32 over the serialized flags followed by the
 * serialized attributes, so it changes whenever either map changes.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Adler32;

public class UserProvider implements PersistentComponent {
    private static final String[] STRINGS = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };
    /**
     * Used as the log tag.
     */
    static final String simpleName = UserProvider.class.getSimpleName();
    Attributes attributes = new Attributes();
    Map<String, Boolean> flags = new HashMap<>();
    private PersistentStore core;
    private EventRecorder bridge;

    public UserProvider(AppContext env, TaskQueue app) {
        core = new PersistentStore(this, env, app);
        // The listener is registered before load() runs, so it is in place when the store first
        // reads.
        core.register(PersistentStore.objectCodec, new StoreListener(this));

        try {
            bridge = new Chain(this)
                    .bind(STRINGS[0], ApptimizeCore.declaredMethod(UserProvider.class, Map.class))
                    .bind(STRINGS[2], ApptimizeCore.declaredMethod(UserProvider.class, Map.class))
                    .build(app.getScheduler());
        } catch (NoSuchMethodException e) {
            // A missing bound method is only logged: construction still goes on to load(), with
            // bridge left unassigned.
            Logger.log(simpleName, STRINGS[1], e);
        }

        load();
    }

    @Override
    public long computeChecksum() {
        // Flags are hashed before attributes; swapping the two updates gives a different value for
        // the same state.
        Adler32 hashState = new Adler32();
        Codec.update(hashState, Codec.serialize(flags));
        Codec.update(hashState, Codec.serialize(attributes.toMap()));
        return hashState.getValue();
    }

    @Override
    public void onPause() {
        core.requestFlush();
    }

    @Override
    public void onSaved() {
        // Runs after a save and publishes the checksum of the state just written.
        bridge.publish(computeChecksum());
    }

    @Override
    public void load() {
        core.loadAll();
    }

    /**
     * Evaluates the rules against the state and stores the results as flags.
     *
     * Results that a rule accepts are also stored as attributes.
     */
    public void evaluate(List<Rule> rules, EvaluationContext state) {
        int debug = Flags.debugLevel;

        // Rules read the attributes from before this run, not the ones being collected in
        // newAttrs.
        Map<String, Boolean> oldAttrs = attributes.toMap();
        // This local map hides the field, so each rule sees only results from earlier rules in
        // this run, and the field changes only in storeFlags.
        Map<String, Boolean> flags = new HashMap<>();
        Map<String, Boolean> newAttrs = new HashMap<>();

        for (Rule rule : rules) {
            Boolean flag = rule.evaluate(state.withFlags(flags), oldAttrs);
            flags.put(rule.getId(), flag);
            if (rule.accepts(flag)) {
                newAttrs.put(rule.getId(), flag);
            }
            // Any nonzero debug level stops after the first rule. With three rules and level 1,
            // only one flag is stored and it replaces all earlier flags.
            if (debug != 0) {
                break;
            }
        }

        // storeFlags computes its checksum from the new flags and the old attributes. Only the
        // checksum in storeAttributes covers both new maps.
        storeFlags(flags);
        storeAttributes(newAttrs);
    }

    /**
     * Stores a new flag state.
     */
    private void storeFlags(Map<String, Boolean> flags) {
        // The copy keeps later changes to the caller's map out of the stored flags.
        this.flags = Collections.unmodifiableMap(new HashMap<>(flags));
        bridge.call(STRINGS[3], computeChecksum(), new Object[]{flags});
    }

    /**
     * Stores new attributes.
     */
    private void storeAttributes(Map<String, Boolean> attrs) {
        attributes = new Attributes(attrs);
        bridge.call(STRINGS[4], computeChecksum(), attrs);
    }

    public Map<String, Boolean> getFlags() {
        // Returns a copy of the map held at this moment, so a later evaluate() does not change
        // what a caller already holds.
        return Collections.unmodifiableMap(new HashMap<>(flags));
    }

    /** Decodes an obfuscated string constant. */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles every five characters, so index 7 uses case 2. Applying the same XOR
            // twice restores the input.
            switch (i % 5) {
                case 0: key = 73; break;
                case 1: key = 2; break;
                case 2: key = 89; break;
                case 3: key = 77; break;
                default: key = 4; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
