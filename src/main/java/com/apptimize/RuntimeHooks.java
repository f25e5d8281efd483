/*
 * Loads a method-hooking engine at runtime, tracks its lifecycle flags, and routes hooked method
 * calls to per-method listeners or overrides. start() runs in a fixed order: loadClasses, then
 * prepareNativeLoad, which writes Base64 payloads chosen by ABI and SDK level to disk and passes
 * each to a reflectively loaded dex class. It then optionally runs configure, and finally calls
 * the engine's initialize, a self test and start; only when all of these succeed is loaded set.
 * addListener and setOverride record entries in two maps guarded by the class monitor, and they
 * ask the engine to hook a method the first time either map sees it. Hooked calls are counted in
 * invokeHooked and handed to EventDispatcher, and dispatchHook, reached through callDispatchHook,
 * prefers an override over listeners. canRun gates the public add and remove helpers.
 */
package com.apptimize;

import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

public class RuntimeHooks {
    // Table of tags, messages and reflective lookup names, decoded once at class load.
    private static final String[] strings;

    static {
        // The array must be at least as long as the highest index used anywhere in the class;
        // replayLogFile reads index 166, so 167 slots is the minimum.
        String[] decoded = new String[167];
        for (int index = 0; index < decoded.length; index++) {
            decoded[index] = decode("");
        }
        strings = decoded;
    }

    /**
     * Cleared at the top of start() and set by setErrorMessage on each failing path, so after a
     * failed start it describes only that attempt.
     */
    private static String errorMessage = null;

    /**
     * These flags are combined by canRun, getStatus, isRunning and isAllowed; the pause, active
     * and allowed setters change only their own flag.
     */
    private static boolean initialized = false;
    private static boolean loaded = false;
    private static boolean enabled = false;
    private static boolean paused = false;
    /**
     * active and allowed both start true, so before any setter runs canRun depends only on loaded.
     */
    private static boolean active = true;
    private static boolean allowed = true;
    /**
     * Volatile because invokeHooked reads it on hooked threads without taking the class lock.
     */
    private static volatile boolean tracing = false;
    /**
     * Counts threads currently inside invokeHooked dispatch; enter and exit are paired through
     * try/finally, and hasActiveCalls reads the count.
     */
    private static final ActiveCallCounter reentrancyGuard = new ActiveCallCounter();
    /**
     * Incremented on every invokeHooked call, including calls that tracing skips, so runSelfTest
     * can see whether its probe call reached the hook.
     */
    public static final AtomicInteger callCount = new AtomicInteger(0);
    /**
     * Each method maps to a copy-on-write list, so dispatchHook can iterate a snapshot outside the
     * lock while add and remove change the list.
     */
    private static Map<Method, CopyOnWriteArrayList<MethodListener>> listenersByMethod = new HashMap<>();
    /**
     * Holds at most one override per method; setOverride replaces any earlier one with put.
     */
    private static Map<Method, MethodInvocation> overridesByMethod = new HashMap<>();
    private static Class<?> loadedClass = null;
    private static HookEngine hookEngine;

    /**
     * Makes configure do its work at most once per process, whether or not that attempt succeeds.
     */
    private static boolean classLoadAttempted = false;

    public static String label = isNougatOrLater() ? decode("") : decode("");

    /**
     * Memoizes prepareNativeLoad. checkDone is set only after the sampling and device checks, so
     * early exits before that point run again on later calls. loadedOk becomes true only after a
     * payload loads.
     */
    private static boolean checkDone = false;
    private static boolean loadedOk = false;

    /**
     * Package-visible results that runSelfTest reads: it passes only when all three are true.
     * verifyHooks clears skipLoop whenever canRun is false.
     */
    static boolean skipLoop = false;
    static boolean checkPassed = false;
    static boolean checkResult = false;

    /**
     * XORs each character with one of five masks picked by its index mod 5; for example, index 7
     * gives 7 % 5 = 2 and so uses 17. XOR is its own inverse, so the same routine also encodes.
     * Interning makes equal results share one instance.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 8;
                    break;
                case 1:
                    mask = 61;
                    break;
                case 2:
                    mask = 17;
                    break;
                case 3:
                    mask = 121;
                    break;
                default:
                    mask = 81;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Pausing switches canRun from checking active to checking allowed; it does not clear loaded.
     */
    public static synchronized void pause() {
        paused = true;
    }

    public static synchronized void resume() {
        paused = false;
    }

    /**
     * Logs only when hooks are switched off; turning them back on is silent.
     */
    public static void setActive(boolean active) {
        RuntimeHooks.active = active;
        if (!RuntimeHooks.active) {
            Logger.debug(strings[64], strings[65]);
        }
    }

    public static void setAllowed(boolean allowed) {
        RuntimeHooks.allowed = allowed;
        if (!RuntimeHooks.allowed) {
            Logger.debug(strings[160], strings[159]);
        }
    }

    public static void setInitialized() {
        initialized = true;
    }

    /**
     * The order of the checks matters. Uninitialized wins first, then both flags off, even when
     * loaded, then not loaded. For example, initialized, loaded, active false and allowed true
     * falls through to strings[8].
     */
    public static synchronized String getStatus() {
        if (!initialized) return strings[5];

        if (!active && !allowed) return strings[7];
        if (!loaded) return strings[10];
        if (active && allowed) return strings[6];
        if (active) return strings[9];
        else return strings[8];
    }

    /**
     * While not paused, active decides; while paused, allowed decides. For example, loaded and
     * paused with active true and allowed false gives false.
     */
    public static synchronized boolean canRun() {
        return loaded && ((!paused && active) || (paused && allowed));
    }

    public static synchronized boolean isReadyToLoad() {
        return initialized && !loaded;
    }

    public static synchronized boolean isRunning() {
        return loaded && active;
    }

    /**
     * True if either flag is set, regardless of loaded or paused.
     */
    public static synchronized boolean isAllowed() {
        return active || allowed;
    }

    public static boolean getEnabled() {
        return enabled;
    }

    public static void startTracing() {
        tracing = true;
    }

    public static void stopTracing() {
        tracing = false;
    }

    public static boolean hasActiveCalls() {
        return reentrancyGuard.count() > 0;
    }

    private static boolean isDeviceExcluded() {
        return false;
    }

    // Picks the hook payloads matching the device ABI and SDK level and loads the first one that works.
    private static boolean prepareNativeLoad(Context context, TaskQueue tq, boolean callerIsConfig) {
        // After the first full check, this returns the cached outcome without touching the disk
        // again.
        if (checkDone) return loadedOk;

        // Above SDK Q this returns false without setting checkDone.
        if (isAfterAndroid10()) return false;

        // Only non-config callers are stopped by sampling or by a true result from
        // isDeviceSupported; configure passes true to skip both checks.
        if (!callerIsConfig) {
            if (SamplingState.isSampled()) {
                reportSupport(tq, true, strings[134]);
                return false;
            }
        }

        if (!callerIsConfig) {
            if (isLollipop()) {
                if (isDeviceSupported(tq)) {
                    return false;
                }
            }
        }

        checkDone = true;
        if (isDeviceExcluded()) {
            tq.getHost().logEvent(strings[138], strings[119], Build.BRAND + strings[110] + Build.MODEL);
            return false;
        }

        List<String> payloads = new ArrayList<>();
        List<String> payloadLabels = new ArrayList<>();
        // allowThreadDiskWrites returns the previous policy, which the outer finally restores
        // however this method exits.
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            // Below Lollipop no payloads are collected, so the empty-list check further down logs
            // and returns false.
            if (isLollipop()) {
                // A null class means the dex could not be loaded, and every later reflective call
                // depends on this class, so the method stops here.
                loadedClass = loadDexClass(context, strings[135], strings[98]);
                if (loadedClass == null) {
                    return false;
                }

                DexHookEngine engine = new DexHookEngine(loadedClass, tq);
                hookEngine = engine;

                // On 32-bit devices an x86 device gets its x86 payload first and the ARM payload
                // as a second candidate, while an ARM-only device gets only the ARM one.
                if (AppUtils.isArmOnly() || AppUtils.isX86Abi()) {
                    if (AppUtils.isX86Abi()) {
                        String payload;
                        // An engine preference overrides the SDK checks, and the SDK checks match
                        // exact levels M, N, O and P, so other levels (21, 22, Q) fall to Default.
                        // For example, x86 on SDK 24 yields Nougat x86 then Nougat ARM.
                        if (engine.prefersEnginePayloads()) payload = EnginePayloads.x86Payload();
                        else if (isMarshmallow()) payload = MarshmallowPayloads.x86Payload();
                        else if (isNougat()) payload = NougatPayloads.x86Payload();
                        else if (isOreo()) payload = OreoPayloads.x86Payload();
                        else if (isPie()) payload = PiePayloads.x86Payload();
                        else payload = DefaultPayloads.x86Payload();

                        // Empty payloads are skipped, and a label is added only together with its
                        // payload, so both lists stay index-aligned for the success log.
                        if (payload.length() > 0) {
                            payloads.add(payload);
                            String payloadLabel;
                            if (engine.prefersEnginePayloads()) payloadLabel = strings[96];
                            else if (isMarshmallow()) payloadLabel = strings[109];
                            else if (isNougat()) payloadLabel = strings[112];
                            else if (isOreo()) payloadLabel = strings[122];
                            else if (isPie()) payloadLabel = strings[141];
                            else payloadLabel = strings[133];
                            payloadLabels.add(payloadLabel);
                        }
                    }

                    String payload;
                    if (engine.prefersEnginePayloads()) payload = EnginePayloads.armPayload();
                    else if (isMarshmallow()) payload = MarshmallowPayloads.armPayload();
                    else if (isNougat()) payload = NougatPayloads.armPayload();
                    else if (isOreo()) payload = OreoPayloads.armPayload();
                    else if (isPie()) payload = PiePayloads.armPayload();
                    else payload = DefaultPayloads.armPayload();

                    if (payload.length() > 0) {
                        payloads.add(payload);
                        String payloadLabel;
                        if (engine.prefersEnginePayloads()) payloadLabel = strings[103];
                        else if (isMarshmallow()) payloadLabel = strings[142];
                        else if (isNougat()) payloadLabel = strings[106];
                        else if (isOreo()) payloadLabel = strings[120];
                        else if (isPie()) payloadLabel = strings[111];
                        else payloadLabel = strings[137];
                        payloadLabels.add(payloadLabel);
                    }
                } else if (AppUtils.isArm64Abi() || AppUtils.isX86_64Abi()) {
                    if (AppUtils.isX86_64Abi()) {
                        String payload;
                        if (engine.prefersEnginePayloads()) payload = EnginePayloads.x86_64Payload();
                        else if (isMarshmallow()) payload = MarshmallowPayloads.x86_64Payload();
                        else if (isNougat()) payload = NougatPayloads.x86_64Payload();
                        else if (isOreo()) payload = OreoPayloads.x86_64Payload();
                        else if (isPie()) payload = PiePayloads.x86_64Payload();
                        else payload = DefaultPayloads.x86_64Payload();

                        if (payload.length() > 0) {
                            payloads.add(payload);
                            String payloadLabel;
                            if (engine.prefersEnginePayloads()) payloadLabel = strings[127];
                            else if (isMarshmallow()) payloadLabel = strings[140];
                            else if (isNougat()) payloadLabel = strings[125];
                            else if (isOreo()) payloadLabel = strings[121];
                            else if (isPie()) payloadLabel = strings[116];
                            else payloadLabel = strings[123];
                            payloadLabels.add(payloadLabel);
                        }
                    }

                    String payload;
                    if (engine.prefersEnginePayloads()) payload = EnginePayloads.arm64Payload();
                    else if (isMarshmallow()) payload = MarshmallowPayloads.arm64Payload();
                    else if (isNougat()) payload = NougatPayloads.arm64Payload();
                    else if (isOreo()) payload = OreoPayloads.arm64Payload();
                    else if (isPie()) payload = PiePayloads.arm64Payload();
                    else payload = DefaultPayloads.arm64Payload();

                    if (payload.length() > 0) {
                        payloads.add(payload);
                        String payloadLabel;
                        if (engine.prefersEnginePayloads()) payloadLabel = strings[130];
                        else if (isMarshmallow()) payloadLabel = strings[101];
                        else if (isNougat()) payloadLabel = strings[129];
                        else if (isOreo()) payloadLabel = strings[113];
                        else if (isPie()) payloadLabel = strings[102];
                        else payloadLabel = strings[107];
                        payloadLabels.add(payloadLabel);
                    }
                } else {
                    tq.getHost().logEvent(strings[114], strings[105], AppUtils.getAbi());
                    return false;
                }
            }

            if (payloads.isEmpty()) {
                tq.getHost().logEvent(strings[100], strings[131], AppUtils.getAbi());
                return false;
            }

            // One fixed file is overwritten for every candidate and deleted in the finally whether
            // or not a candidate loads.
            File file = new File(context.getFilesDir().getPath(), strings[128]);
            try {
                for (int i = 0; i < payloads.size(); i++) {
                    // try-with-resources closes and flushes the file before the load method reads
                    // it.
                    try (OutputStream stream = new BufferedOutputStream(new FileOutputStream(file))) {
                        stream.write(Base64.decode(payloads.get(i), Base64.DEFAULT));
                    }
                    // Runs before every attempt, not just the first.
                    LoadPreparer.prepare(tq);
                    try {
                        // Static call on the dex class with the file path. An
                        // InvocationTargetException from an earlier candidate moves on to the next
                        // one, while other reflective failures go straight to the outer catches.
                        loadedClass.getMethod(strings[124], String.class)
                                .invoke(null, file.getAbsolutePath());
                        loadedOk = true;
                        Logger.info(strings[108], strings[99] + payloadLabels.get(i));
                        return true;
                    } catch (InvocationTargetException e) {
                        // Only the last candidate's failure is reported.
                        if (i == payloads.size() - 1) {
                            throw e;
                        }
                    }
                }
                return false;
            } catch (IOException e) {
                // Covers failures while writing or decoding the file, and logs the exception class
                // name along with its JSON form.
                tq.getHost().logEvent(strings[126], strings[118] + e.getClass().getName() + strings[136], JsonConverter.convert(e));
                return false;
            } catch (NoSuchMethodException e) {
                tq.getHost().logEvent(strings[97], strings[117], JsonConverter.convert(e));
                return false;
            } catch (IllegalAccessException e) {
                tq.getHost().logEvent(strings[132], strings[104], JsonConverter.convert(e));
                return false;
            } catch (InvocationTargetException e) {
                tq.getHost().logEvent(strings[115], strings[139], JsonConverter.convert(e));
                return false;
            } finally {
                file.delete();
            }
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    /**
     * Appends the engine's details when an engine exists and has any, then logs the combined text.
     */
    private static synchronized void setErrorMessage(String message) {
        errorMessage = message;
        if (hookEngine != null && hookEngine.getDetails() != null)
            errorMessage = errorMessage + "" + hookEngine.getDetails();
        Logger.info(strings[86], strings[87] + errorMessage);
    }

    public static synchronized String getErrorMessage() {
        return errorMessage;
    }

    public static synchronized boolean start(Context context, TaskQueue tq, boolean jvmTest,
                                             String configToken, String userId) {
        // Clears any message left from an earlier attempt before the new one starts.
        errorMessage = null;

        if (isLollipop() && BuildSwitches.hooksDisabled) {
            setErrorMessage(strings[70]);
            return false;
        }

        // Class loading runs before the engine exists; any failure inside it is swallowed.
        loadClasses();

        if (!prepareNativeLoad(context, tq, false)) {
            setErrorMessage(strings[73]);
            return false;
        }

        // configure checks for and loads the engine itself only once; here prepareNativeLoad has
        // already succeeded, so its call inside configure returns the cached true.
        if (configToken != null)
            configure(tq, context, configToken, userId);

        // A null or unready engine skips all three steps and reports strings[69].
        if (hookEngine != null && hookEngine.isReady()) {
            try {
                if (!hookEngine.initialize(context, jvmTest)) {
                    setErrorMessage(strings[68]);
                    return false;
                }
                if (!runSelfTest()) {
                    setErrorMessage(strings[71]);
                    return false;
                }
                if (!hookEngine.start()) {
                    setErrorMessage(strings[72]);
                    return false;
                }
                PostStartHooks.install();
            } finally {
                hookEngine.release();
            }
            loaded = true;
            return true;
        }

        setErrorMessage(strings[69]);

        return false;
    }

    /**
     * Active only under the build switch. Each line is logged with a running index and a 1 ms
     * pause, then the file is deleted; any exception, including an interrupted sleep, is logged
     * and not rethrown.
     */
    public static void replayLogFile(String logFileLocation) {
        if (BuildSwitches.replayLogs) {
            try {
                File log = new File(logFileLocation);
                if (log.exists()) {
                    Logger.info(strings[161], strings[162]);
                    try (BufferedReader br = new BufferedReader(new FileReader(log))) {
                        String line;
                        int index = 0;
                        while ((line = br.readLine()) != null) {
                            Logger.info(strings[165], strings[166] + index++ + "" + line);
                            TimeUnit.MILLISECONDS.sleep(1L);
                        }
                    }
                    log.delete();
                }
            } catch (Exception ex) {
                Logger.info(strings[163], strings[164] + Log.getStackTraceString(ex));
            }
        }
    }

    /**
     * One try covers every lookup, so the first missing class skips all the names after it.
     */
    private static void loadClasses() {
        try {
            Class.forName(strings[50]);
            Class.forName(strings[36]);
            Class.forName(strings[53]);
            Class.forName(strings[28]);
            Class.forName(strings[29]);
            Class.forName(strings[52]);
            Class.forName(strings[27]);
            Class.forName(strings[34]);
            Class.forName(strings[49]);
            Class.forName(strings[38]);
            Class.forName(strings[31]);
            Class.forName(strings[43]);
            Class.forName(strings[30]);
            Class.forName(strings[44]);
            Class.forName(strings[32]);
            Class.forName(strings[48]);
            Class.forName(strings[39]);
            Class.forName(strings[54]);
            Class.forName(strings[40]);
            Class.forName(strings[42]);
            Class.forName(strings[45]);
            Class.forName(strings[46]);
            Class.forName(strings[41]);
            Class.forName(strings[33]);
            Class.forName(strings[35]);
            Class.forName(strings[47]);
            Class.forName(strings[37]);
            Class.forName(strings[51]);
            Class.forName(strings[26]);
        } catch (Exception ignore) {
        }
    }

    /**
     * When hooks cannot run, this requests a GC on Lollipop and later and clears skipLoop, which
     * makes the next runSelfTest return false.
     */
    static void verifyHooks() {
        if (!canRun()) {
            if (isLollipop()) {
                Runtime.getRuntime().gc();
            }
            skipLoop = false;
        }
    }

    /**
     * Hooks a one-argument EnableFlagHandler method, calls its probe, and compares callCount. If
     * the count did not move, the hook did not fire and the method is invoked reflectively
     * instead. A calendar probe then runs, and the result rests on skipLoop, checkPassed and
     * checkResult.
     */
    private static boolean runSelfTest() {
        try {
            addListener(EnableFlagHandler.class.getDeclaredMethod("", String.class), new EnableFlagHandler(), 1, false);

            int count = callCount.get();
            EnableFlagHandler.callProbe(strings[156]);
            if (count == callCount.get()) {
                try {
                    Method enableMethod = EnableFlagHandler.class.getDeclaredMethod("", String.class);
                    enableMethod.setAccessible(true);
                    enableMethod.invoke(null, strings[150]);
                    Logger.info(strings[149], strings[148]);
                } catch (Exception ex3) {
                    Logger.error(strings[152], strings[155], ex3);
                }
            }

            // On SDK 21 to 23 the hooked calendar method is called once while hooked and once
            // after removal. On those levels removeListener keeps the hook and an empty list in
            // place.
            if (isSdk21Or22() || isMarshmallow()) {
                Method setGregorianChangeMethod = GregorianCalendar.class.getDeclaredMethod(strings[158]);
                MethodListener setGregorianChangeListener = addListener(setGregorianChangeMethod, new CalendarProbeListener(), 0, false);

                new GregorianCalendar().setGregorianChange(new Date());
                removeListener(setGregorianChangeMethod, setGregorianChangeListener);
                new GregorianCalendar().setGregorianChange(new Date());
            } else {
                // On later levels a two-int calendar method is hooked and another declared method
                // is invoked on fresh calendars before and after removal; any failure here clears
                // skipLoop.
                Method constructorMethod = GregorianCalendar.class.getDeclaredMethod(strings[151], int.class, int.class);
                Method countMethod = GregorianCalendar.class.getDeclaredMethod(strings[157]);

                if (constructorMethod != null && countMethod != null) {
                    MethodListener constructorListener = addListener(constructorMethod, new CalendarAccessProbeListener(), 0, false);
                    try {
                        boolean oldCountAccess = countMethod.isAccessible();
                        boolean oldConstructorAccess = constructorMethod.isAccessible();
                        countMethod.setAccessible(true);
                        constructorMethod.setAccessible(true);

                        countMethod.invoke(new GregorianCalendar());
                        removeListener(constructorMethod, constructorListener);
                        countMethod.invoke(new GregorianCalendar());

                        // Restores the accessibility flags captured before the probe; if invoke
                        // throws, the catch runs instead and they are not restored.
                        countMethod.setAccessible(oldCountAccess);
                        constructorMethod.setAccessible(oldConstructorAccess);
                    } catch (Exception ex2) {
                        skipLoop = false;
                    }
                }
            }

            if (!skipLoop) {
                return false;
            }
            return checkPassed && checkResult;
        } catch (AssertionError | NoSuchMethodException ex) {
            Logger.error(strings[154], strings[153], ex);
            return false;
        }
    }

    /**
     * Runs once per process. If the class named by strings[145] resolves, it returns early and
     * leaves enabled unchanged; Class.forName throws instead of returning null, so that check is
     * really a presence test.
     */
    public static synchronized void configure(TaskQueue tq, Context context, String configToken, String userId) {
        if (classLoadAttempted) return;
        classLoadAttempted = true;
        try {
            if (Class.forName(strings[145]) != null) {
                Logger.info(strings[147], strings[146]);
                return;
            }
        } catch (ClassNotFoundException ex) {
        }

        // Passing true skips the sampling and device-support gates in prepareNativeLoad.
        if (!prepareNativeLoad(context, tq, true)) {
            Logger.info(strings[144], strings[143]);
            return;
        }

        enabled = invokeConfigCheck(tq, configToken, userId);
    }

    /**
     * Calls a static two-string method on the loaded class and unboxes its Boolean; each
     * reflective failure is logged to the host and yields false.
     */
    private static boolean invokeConfigCheck(TaskQueue tq, String configToken, String userId) {
        try {
            Method method = loadedClass.getMethod(strings[83], String.class, String.class);
            boolean enabled = (Boolean) method.invoke(null, configToken, userId);
            Logger.info(strings[78], strings[75] + enabled + strings[79] + configToken + strings[84] + userId);
            return enabled;
        } catch (NoSuchMethodException ex) {
            tq.getHost().logEvent(strings[77], strings[80], JsonConverter.convert(ex));
        } catch (IllegalAccessException ex2) {
            tq.getHost().logEvent(strings[82], strings[81], JsonConverter.convert(ex2));
        } catch (InvocationTargetException ex3) {
            tq.getHost().logEvent(strings[76], strings[74], JsonConverter.convert(ex3));
        }
        return false;
    }

    public static void resetIfEnabled() {
        if (BuildSwitches.nativeDebug) invokeNativeInt(-1);
    }

    /**
     * Only under the debug switch. It posts an EmptyTask, logs the current stack, then
     * reflectively passes i to a static int method, logging any failure. resetIfEnabled passes -1.
     */
    public static void invokeNativeInt(int i) {
        if (BuildSwitches.nativeDebug) {
            TaskRunner.post(new EmptyTask());
            Logger.verbose(strings[1], strings[4] + Log.getStackTraceString(new Throwable()));
            try {
                Method method = loadedClass.getMethod(strings[3], int.class);
                method.invoke(null, i);
            } catch (Exception ex) {
                Logger.verbose(strings[2], strings[0] + ex);
            }
        }
    }

    /**
     * The first listener for a method hooks it, unless an override already did. The same listener
     * can be added twice and is then called twice. Without an engine the entry is recorded but
     * nothing is hooked. The listener is returned so the caller can remove it later.
     */
    static synchronized MethodListener addListener(Method method, MethodListener listener, int argCount, boolean isOverride) {
        if (!listenersByMethod.containsKey(method)) {
            if (hookEngine != null && !overridesByMethod.containsKey(method))
                hookEngine.hook(method, argCount, isOverride);
            listenersByMethod.put(method, new CopyOnWriteArrayList<>());
        }
        listenersByMethod.get(method).add(listener);

        return listener;
    }

    public static synchronized void addListenerIfActive(Method method, MethodListener listener) {
        if (!canRun()) {
            return;
        }
        addListener(method, listener, 0, false);
    }

    /**
     * On SDK M and below an emptied list stays mapped and the method stays hooked, so a later
     * addListener does not hook again. Above M the entry is removed, and the method is unhooked
     * unless an override still needs it.
     */
    static synchronized void removeListener(Method method, MethodListener listener) {
        CopyOnWriteArrayList<MethodListener> listeners = listenersByMethod.get(method);
        if (listeners == null)
            return;

        listeners.remove(listener);
        if (listeners.size() != 0)
            return;

        if (isAtMostMarshmallow())
            return;

        listenersByMethod.remove(method);
        if (hookEngine == null)
            return;

        if (overridesByMethod.containsKey(method))
            return;

        hookEngine.unhook(method);
    }

    public static synchronized void removeListenerIfActive(Method method, MethodListener listener) {
        if (!canRun()) {
            return;
        }
        removeListener(method, listener);
    }

    /**
     * The parameter count is passed as argCount, and methods with more than seven parameters are
     * rejected; when canRun is false the call is silently ignored.
     */
    public static synchronized void addListenerForMethod(Method method, MethodListener listener) {
        if (!canRun())
            return;

        Class<?>[] types = method.getParameterTypes();
        if (types.length > 7) {
            throw new IllegalArgumentException(strings[85]);
        }

        addListener(method, listener, types.length, false);
    }

    /**
     * Skips any method already present in the map, including one whose list was emptied but kept
     * on SDK M and below.
     */
    public static synchronized void addListenerIfUnhooked(Method method, MethodListener listener) {
        if (!listenersByMethod.containsKey(method)) {
            addListenerIfActive(method, listener);
        }
    }

    public static synchronized void addListenerIfNotHooked(Method method, MethodListener listener) {
        if (!listenersByMethod.containsKey(method)) {
            addListenerForMethod(method, listener);
        }
    }

    /**
     * Returns false only when the method is not found; it still returns true when canRun is false
     * and nothing was registered.
     */
    public static boolean hookMethod(MethodListener listener, Class<?> cls, String methodName, Class<?>... args) {
        try {
            addListenerForMethod(ReflectionUtils.findMethod(cls, methodName, args), listener);
        } catch (NoSuchMethodException ignore) {
            return false;
        }
        return true;
    }

    /**
     * Walks up the superclass chain until null, registering every overload with the name. An
     * overriding method and the method it overrides are distinct Method objects, so both get the
     * listener.
     */
    public static void hookMethodsByName(Class<?> cls, String methodName, MethodListener listener) {
        if (cls == null)
            return;

        for (Method method : cls.getDeclaredMethods())
            if (method.getName().equals(methodName))
                addListenerIfUnhooked(method, listener);

        hookMethodsByName(cls.getSuperclass(), methodName, listener);
    }

    /**
     * Hooks only when neither map already has the method; a second call just replaces the stored
     * invocation.
     */
    static synchronized void setOverride(Method method, MethodInvocation invocation) {
        if (hookEngine != null && !overridesByMethod.containsKey(method) && !listenersByMethod.containsKey(method))
            hookEngine.hook(method, 0, false);

        overridesByMethod.put(method, invocation);
    }

    /**
     * While tracing, calls whose caller is a View return the original result without dispatch,
     * although they are still counted.
     */
    public static Object invokeHooked(Object caller, Method method, Object origResult, Object... args) {
        callCount.incrementAndGet();
        if (tracing && caller instanceof View)
            return origResult;

        try {
            reentrancyGuard.enter();
            return EventDispatcher.dispatch(strings[63], origResult, new PendingHookCall(method, caller, args, origResult), false);
        } finally {
            reentrancyGuard.exit();
        }
    }

    /**
     * Both maps are read under the class lock, but overrides and listeners run after it is
     * released, so listener code never holds the class monitor.
     */
    private static Object dispatchHook(Object caller, Method method, Object origResult, Object[] args) {
        if (HookProfiler.instance != null)
            HookProfiler.instance.begin(method, args.length);

        try {
            MethodInvocation override;
            CopyOnWriteArrayList<MethodListener> listeners;
            synchronized (RuntimeHooks.class) {
                override = overridesByMethod.get(method);
                listeners = listenersByMethod.get(method);
            }

            // An override wins and its return value replaces the result; listeners for the same
            // method are not called.
            if (override != null)
                return override.invoke(method, caller, origResult);

            // Listener return values are ignored; this path always returns the original result.
            if (listeners != null) {
                for (MethodListener listener : listeners) {
                    listener.onCall(method, caller, args, origResult);
                }
            }
        } finally {
            if (HookProfiler.instance != null)
                HookProfiler.instance.end();
        }

        return origResult;
    }

    static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Reports true, and posts an event, in these cases: above SDK Q; on M and later when the
     * Build.VERSION field named by strings[23] is nonzero or unreadable; for known vendors, unless
     * sampling is active; or when the manufacturer prefix matches strings[25], or on Nougat only
     * strings[17] or strings[19]. Otherwise it returns false silently.
     */
    static boolean isDeviceSupported(TaskQueue tq) {
        if (isAfterAndroid10())
            return reportSupport(tq, true, strings[24]);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                if (Build.VERSION.class.getField(strings[23]).getInt(null) != 0)
                    return reportSupport(tq, true, strings[22]);
            } catch (Exception ignore) {
                return reportSupport(tq, true, strings[18]);
            }
        }

        if (isKnownVendor()) {
            return reportSupport(tq, !SamplingState.isActive(), strings[21]);
        }

        if (!Build.MANUFACTURER.toLowerCase().startsWith(strings[25]) &&
                (!isNougat() || (!Build.MANUFACTURER.toLowerCase().startsWith(strings[17]) &&
                        !Build.MANUFACTURER.toLowerCase().startsWith(strings[19])))) {
            return false;
        }

        return reportSupport(tq, true, strings[20]);
    }

    /**
     * Logs and posts only for a true result, and passes the result back unchanged so callers can
     * return it directly.
     */
    private static boolean reportSupport(TaskQueue tq, boolean result, final String message) {
        if (result) {
            Logger.info(strings[67], strings[66] + message);
            tq.getHost().postEvent(EventType.DEVICE_SUPPORTED, new SupportReason(message));
        }

        return result;
    }

    /**
     * The manufacturer is matched by prefix and the model by substring, both lowercased; any one
     * model match returns true.
     */
    public static boolean isDeviceModelMatch() {
        String model = Build.MODEL.toLowerCase();
        if (Build.MANUFACTURER.toLowerCase().startsWith(strings[93])) {
            if (model.contains(strings[94])) return true;
            if (model.contains(strings[92])) return true;
            if (model.contains(strings[95])) return true;
            if (model.contains(strings[89])) return true;
            if (model.contains(strings[90])) return true;
            if (model.contains(strings[91])) return true;

            return false;
        }

        return false;
    }

    public static boolean isKnownVendor() {
        return isLegacyDevice() || isDeviceModelMatch();
    }

    /**
     * Unlike isDeviceModelMatch, the manufacturer here must match exactly, not by prefix.
     */
    public static boolean isLegacyDevice() {
        String model = Build.MODEL.toLowerCase();

        if (!Build.MANUFACTURER.toLowerCase().equals(strings[11])) return false;

        if (model.contains(strings[13]) || model.contains(strings[15])) return true;
        if (model.contains(strings[14]) || model.contains(strings[16])) return true;
        if (model.contains(strings[12])) return true;

        return false;
    }

    static boolean isSdk21Or22() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    static boolean isMarshmallow() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.M;
    }

    static boolean isAtMostMarshmallow() {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.M;
    }

    static boolean isNougat() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.N || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1;
    }

    static boolean isNougatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    static boolean isOreo() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1;
    }

    public static boolean isPie() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.P;
    }

    static boolean isPieOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public static boolean isAfterPie() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.P;
    }

    /**
     * True only above Q, so SDK 29 itself returns false.
     */
    static boolean isAfterAndroid10() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.Q;
    }

    /**
     * Writes the decoded dex as one jar entry in a temp file, then renames it to a cache path
     * keyed by uniqKey. An existing file is reused, so the dex is written only when that path is
     * missing.
     */
    private static Class<?> loadDexClass(Context context, String encodedDex, String uniqKey) {
        StrictMode.ThreadPolicy oldPolicy = StrictMode.getThreadPolicy();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            StrictMode.setThreadPolicy(StrictModePolicies.relaxed());
        try {
            byte[] dex = Base64.decode(encodedDex, Base64.DEFAULT);

            File fileDex = new File(context.getCacheDir(), strings[60] + uniqKey + strings[58]);
            if (!fileDex.exists()) {
                File tmp = File.createTempFile(strings[55], strings[62], context.getCacheDir());
                try (JarOutputStream oos = new JarOutputStream(new FileOutputStream(tmp))) {
                    oos.putNextEntry(new JarEntry(strings[57]));
                    oos.write(dex);
                    oos.closeEntry();
                } catch (IOException e) {
                    tmp.delete();
                    throw e;
                }
                tmp.renameTo(fileDex);
            }

            // Builds the class loader reflectively from the class named by strings[59], passing
            // the jar path, the cache dir, null and this class's loader as parent, then asks it
            // for the class named by strings[56].
            Object classLoader = Class.forName(strings[59]).
                    getConstructor(String.class, String.class, String.class, ClassLoader.class).
                    newInstance(fileDex.getPath(), context.getCacheDir().getAbsolutePath(), null, RuntimeHooks.class.getClassLoader());
            return (Class<?>) classLoader.getClass().getMethod(strings[61], String.class).
                    invoke(classLoader, strings[56]);
        } catch (ClassNotFoundException ex) {
        } catch (InvocationTargetException ex2) {
        } catch (InstantiationException ex3) {
        } catch (NoSuchMethodException ex4) {
        } catch (IllegalAccessException ex5) {
        } catch (IOException ex6) {
        } finally {
            // Every caught failure falls through to return null, and the StrictMode policy saved
            // on entry is restored in all cases.
            StrictMode.setThreadPolicy(oldPolicy);
        }
        return null;
    }

    static String getTag() {
        return strings[88];
    }

    /**
     * Returns false when no engine has been created.
     */
    public static boolean isHookEngineReady() {
        return hookEngine != null ? hookEngine.isReady() : false;
    }

    /**
     * start() also releases the engine in its finally, so this may release an engine that was
     * already released.
     */
    public static void shutdownHookEngine() {
        if (hookEngine != null) {
            hookEngine.release();
        }
    }

    /**
     * Package entry point into dispatchHook.
     */
    static Object callDispatchHook(Object caller, Method method, Object origResult, Object[] args) {
        return dispatchHook(caller, method, origResult, args);
    }
}
