/*
 * Coordinates experiment state for one session and relays it across a method bridge. Two session
 * states exist: a base state built from the application context and a default state built from a
 * separate context. currentState points at whichever is active, and hasPendingVersion is true
 * whenever it is not the base state. Incoming event data flows through processEvent and
 * processUpdate, which filter it into an ExperimentSnapshot held in snapshotRef. Every snapshot
 * swap is announced to background tasks and, for local changes, pushed out through the bridge
 * along with an Adler32 checksum of the enrolled ids and names. Most mutating methods are
 * synchronized on this instance, so these steps do not interleave.
 */
package com.apptimize;

import android.os.StrictMode;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.Adler32;

import org.json.JSONException;

public class ApptimizeCore implements PersistentComponent {

    /**
     * Set in the static initializer, which runs before any constructor, so it is already set when
     * the constructor logs with it.
     */
    final static String CLASS_TAG;

    private final EventHub eventSender;
    private final StatsTracker statsTracker;
    private final UserProvider userProvider;
    private final String appKey;
    private final String deviceId;
    /**
     * Holds the most recent filtered result; null until the first snapshot is stored, which
     * computeChecksum and getActiveIds both handle.
     */
    private AtomicReference<ExperimentSnapshot> snapshotRef = new AtomicReference<ExperimentSnapshot>();
    /**
     * Identity matters: hasPendingVersion compares currentState against this exact instance, not
     * by equality.
     */
    private final SessionState baseState;
    private final SessionState defaultState;
    private CacheSettings cacheSettings;
    private final EventRecorder bridge;
    private String sessionId;
    private final AppContext environment;
    /**
     * Counts activity resumes while the default state is active; publishEvents sets it back to 0.
     */
    private AtomicInteger pendingCount = new AtomicInteger(0);
    /**
     * Subscribers that are wrapped with SubscriberList.of each time a dispatch task is built.
     */
    private final List<Subscriber> sessionListeners;
    private final TaskQueue taskQueue;
    /**
     * A CopyOnWriteArrayList, so it can be iterated while addListener adds to it without a
     * ConcurrentModificationException.
     */
    List<SessionListener> listeners = new CopyOnWriteArrayList<SessionListener>();
    /**
     * Starts at baseState and is moved between baseState and defaultState by
     * DeviceIds.switchState.
     */
    private AtomicReference<SessionState> currentState = new AtomicReference<SessionState>();
    private static final String STRING_TABLE[];
    static {
        // Decodes the XOR-encoded string table.
        String encoded[] = new String[] {
            "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", ""
        };
        String decoded[] = new String[encoded.length];
        // Each character is XORed with a key picked by its position modulo 5, so positions 0 and 5
        // share a key, as do 1 and 6; the result is interned.
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int key;
                switch (pos % 5) {
                case 0:
                    key = 0x13;
                    break;
                case 1:
                    key = 7;
                    break;
                case 2:
                    key = 0x21;
                    break;
                case 3:
                    key = 0x75;
                    break;
                default:
                    key = 0x37;
                    break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
            }
            decoded[index] = new String(chars).intern();
        }
        STRING_TABLE = decoded;
        CLASS_TAG = ApptimizeCore.class.getSimpleName();
    }

    public ApptimizeCore(SessionState baseState, AppContext applicationContext, AppContext defaultContext, List<Subscriber> experimentListener, EventHub eventSender, StatsTracker statsTracker, UserProvider userProvider, String appKey, String sessionId, String deviceId, TaskQueue taskQueue, CacheSettings cacheSettings) {

        // Base state is active first; it only changes if the default state already has a
        // container.
        currentState.set(baseState);
        this.baseState = baseState;
        this.environment = applicationContext;
        this.sessionListeners = experimentListener;
        this.eventSender = eventSender;
        this.statsTracker = statsTracker;
        this.userProvider = userProvider;
        this.appKey = appKey;
        this.deviceId = deviceId;
        this.taskQueue = taskQueue;
        this.cacheSettings = cacheSettings;
        setSessionId(sessionId);

        Logger.info(CLASS_TAG, STRING_TABLE[13]);
        // The third constructor argument is true here; the base state is passed in rather than
        // built.
        defaultState = new SessionState(defaultContext, taskQueue, true);

        // With a stored container in the default state, it becomes active immediately and is
        // refreshed, so hasPendingVersion starts out true.
        if (defaultState.getContainer() != null) {
            DeviceIds.switchState(currentState, defaultState).refresh();
        }

        // Registers the methods the bridge may invoke.
        EventRecorder bridge = null;
        // Each action name is bound to a method found by exact parameter types; if a lookup
        // throws, the exception is logged and bridge stays null.
        try {
            bridge = new Chain(this)
                .bind(STRING_TABLE[12], (declaredMethod(ApptimizeCore.class, Map.class, Map.class, Map.class, Map.class, Set.class, Set.class, List.class)))
                .bind(STRING_TABLE[14], declaredMethod(ApptimizeCore.class))
                .bind(STRING_TABLE[11], declaredMethod(ApptimizeCore.class, Map.class))
                .build(taskQueue.getScheduler());
        } catch (NoSuchMethodException e) {
            Logger.critical(this.CLASS_TAG, STRING_TABLE[15], e);
        }
        this.bridge = bridge;

        setSessionId(sessionId);
    }

    // The bridge targets' names are hidden: the one declared method with these parameter types,
    // or null (no target for that action) where several match.
    static Method declaredMethod(Class<?> owner, Class<?>... parameterTypes) throws NoSuchMethodException {
        // getDeclaredMethods also returns private and static methods, and Arrays.equals requires
        // the exact same classes in the same order, so a supertype or subtype parameter does not
        // match.
        Method found = null;
        for (Method method : owner.getDeclaredMethods()) {
            if (Arrays.equals(method.getParameterTypes(), parameterTypes)) {
                if (found != null) {
                    return null;
                }
                found = method;
            }
        }
        // No match at all throws, which the constructor catches; more than one match returns null
        // instead.
        if (found == null) {
            throw new NoSuchMethodException();
        }
        return found;
    }

    @Override
    public synchronized long computeChecksum() {
        final Adler32 adler32 = new Adler32();
        Set<Long> ids = new HashSet<Long>();
        Set<String> names = new HashSet<String>();

        ExperimentSnapshot snapshot = snapshotRef.get();
        if (snapshot != null) {
            ids = snapshot.getEnrolledIds();
            names = snapshot.getNames();
        }

        Codec.update(adler32, Codec.encode(ids));
        Codec.update(adler32, Codec.encode(names));

        return adler32.getValue();
    }

    @Override
    public void load() {
    }

    @Override
    public void onSaved() {
    }

    @Override
    public void onPause() {
    }

    /**
     * If the base state is active, the event is processed now as a non-main snapshot; otherwise it
     * is only parked in the base state's container for sendReset to publish later.
     */
    public synchronized void sendEvent(final TrackEvent data,
                                       String sessionId,
                                       String userId,
                                       final Snapshot results,
                                       final Set<Long> activeIds,
                                       boolean enrolled,
                                       final EvaluationContext evaluationContext,
                                       final BaseTask afterStored) {

        if (!hasPendingVersion()) {
            this.processEvent(data, sessionId, userId, false, results, activeIds, enrolled, evaluationContext, afterStored);
            return;
        }

        // The last constructor argument is false here, unlike the container built in processEvent.
        Container container = new Container(this.deviceId,
                sessionId,
                userId,
                taskQueue.getRegistry().getPrimaryId(),
                taskQueue.getRegistry().getSecondaryId(),
                data,
                activeIds,
                DeviceIds.current(),
                false);

        baseState.setContainer(container);
        // The callback may be null; when present it runs after the container is stored, on the
        // calling thread.
        if (afterStored != null)
            afterStored.run();
    }

    public ExperimentSnapshot getSnapshot() {
        return snapshotRef.get();
    }

    /**
     * afterApplied is run without a null check when there is no container, so callers must pass a
     * non-null task.
     */
    public synchronized void applyUpdate(final Snapshot results,
            final Set<Long> activeIds,
            final boolean enrolled,
            final EvaluationContext evaluationContext,
            final BaseTask afterApplied) {
    
        SessionState state = currentState.get();
        final Container container = state.getContainer();
        if (container != null) {
            BaseEvent data = container.getConfig();
            // A TrackEvent config goes to subscribers first, and ApplyResultsTask then carries the
            // results forward once they are done.
            if (data instanceof TrackEvent) {
                runSubscriberTask(data, new ApplyResultsTask(this, state, data, results, container, activeIds, enrolled, evaluationContext, afterApplied));
            } else {
                // The policy now allows disk writes so the snapshot can be loaded on this thread;
                // the finally block puts the previous policy back even if loading throws.
                StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
                try {
                    ExperimentSnapshot newSnapshot = SnapshotLoader.load(this.environment.getContext(), taskQueue);
                    // getAndSet gives the previous snapshot, so listeners are told both the old
                    // and new values.
                    ExperimentSnapshot oldSnapshot = snapshotRef.getAndSet(newSnapshot);
                    notifyStateChange(oldSnapshot, newSnapshot, StateChange.LOCAL);
                } finally {
                    StrictMode.setThreadPolicy(policy);
                }

                runSubscriberTask(data, new CompletionLoggingTask(this, afterApplied));
            }
        } else {
            Logger.warn(CLASS_TAG, STRING_TABLE[16]);
            afterApplied.run();
        }
    }

    /**
     * Drops data that is older than what the state already holds: stored weight 5 against incoming
     * weight 3 returns early, while equal weights, 5 and 5, still proceed.
     */
    private synchronized void applyIfNewer(SessionState state,
                                           BaseEvent data,
                                           Snapshot results,
                                           Container container,
                                           Set<Long> activeIds,
                                           boolean enrolled,
                                           EvaluationContext evaluationContext) {
        Container localContainer = state.getContainer();
        if ((localContainer != null) && (localContainer.getConfig().getWeight() > data.getWeight())) {
            return;
        }
        // The cast relies on callers passing a TrackEvent, as applyUpdate only builds
        // ApplyResultsTask for one.
        processUpdate((TrackEvent)data, results, container, activeIds, enrolled, evaluationContext);
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Both factories take the same inputs and differ only in the task class; callers run the
     * result synchronously on their own thread.
     */
    static BaseTask createBatchRunnable(final BaseEvent data, final SubscriberList<Subscriber> subscribers, final BaseTask afterApplied) {
        return new BatchDispatchTask(subscribers, afterApplied, data);
    }

    private static BaseTask createSubscriberRunnable(final BaseEvent data, final SubscriberList<Subscriber> subscribers, final BaseTask afterApplied) {
        return new SubscriberDispatchTask(subscribers, afterApplied, data);
    }

    private void runBatchTask(BaseEvent data, BaseTask afterApplied) {
        createBatchRunnable(data, SubscriberList.of(sessionListeners), afterApplied).run();
    }

    private void runSubscriberTask(BaseEvent data, BaseTask afterApplied) {
        createSubscriberRunnable(data, SubscriberList.of(sessionListeners), afterApplied).run();
    }

    /**
     * Acts only when the scheduler is enabled, a pending version exists and the default state is
     * the active one.
     */
    void onActivityResumed() {
        if (!taskQueue.getScheduler().isEnabled()) {
            return;
        }
        if (!hasPendingVersion()) {
            return;
        }
        SessionState state = currentState.get();
        if (state != defaultState) {
            return;
        }
        // The first resume refreshes the default state, the second resets back to base, and a
        // third or later resume does nothing until publishEvents zeroes the count; for example
        // counts 1, 2, 3 give refresh, reset, nothing.
        final int count = pendingCount.incrementAndGet();
        if (count == 1) {
            defaultState.refresh();
        } else if (count == 2) {
            sendReset();
        }
    }

    /**
     * Makes the default state active and refreshes and commits it before publishing, so the
     * published config follows the default state.
     */
    public void publishEvents(final TrackEvent config) {
        pendingCount.set(0);
        SessionState activeState = DeviceIds.switchState(currentState, defaultState);
        Logger.info(CLASS_TAG, STRING_TABLE[0]);
        activeState.refresh();
        activeState.commit();
        // Published with an empty session id and a null user id, unlike sendReset, which uses the
        // stored container's ids.
        eventSender.publish(config, "", null, true);

        try {
            // The checksum is computed at call time from the current snapshot, then sent with the
            // config converted to a map.
            bridge.call(STRING_TABLE[1], computeChecksum(), new Object[] { JsonMaps.toMap(config.toJson()) });
        } catch (JSONException e) {
            Logger.error(CLASS_TAG, STRING_TABLE[2], e);
            taskQueue.getHost().report(EventType.PARSE_ERROR, e);
        }
    }

    /**
     * Switches back to the base state and republishes any TrackEvent that sendEvent parked there,
     * with that container's own session and user ids.
     */
    public void sendReset() {
        defaultState.refresh();
        final Container container = DeviceIds.switchState(currentState, baseState).getContainer();
        BaseEvent data = container != null ? container.getConfig() : null;
        if (data instanceof TrackEvent) {
            eventSender.publish((TrackEvent)data,
                    container.getSessionId(),
                    container.getUserId(),
                    true);
        }
        // The single argument is null, marking a reset rather than a new config.
        bridge.call(STRING_TABLE[10], computeChecksum(), new Object[]{null});
    }

    /**
     * A null payload is treated as a request to reset to the base state.
     */
    public void handleIncomingPayload(Map<Object, Object> response) {
        TrackEvent data = null;
        if (response == null) {
            sendReset();
            return;
        }
        try {
            // On a parse failure data stays null, so nothing is published after the error is
            // logged and reported.
            data = TrackEvent.parse(JsonMaps.fromMap(response), taskQueue);
        } catch (JSONException e) {
            Logger.error(CLASS_TAG, STRING_TABLE[5], e);
            taskQueue.getHost().report(EventType.PARSE_ERROR, e);
        }

        if (data != null) {
            publishEvents(data);
        }
    }

    /**
     * With isMainSnapshot false and hasChanged reporting no change, the new container simply
     * replaces the old one and no subscribers are notified.
     */
    synchronized void processEvent(final TrackEvent data,
                                   final String sessionId,
                                   final String userId,
                                   boolean isMainSnapshot,
                                   final Snapshot snapshot,
                                   final Set<Long> activeIds,
                                   boolean enrolled,
                                   final EvaluationContext evaluationContext,
                                   final BaseTask afterApplied)                                  {
        SessionState state = currentState.get();
        Container oldContainer = state.getContainer();
        Container newContainer = null;
        final int weight;

        // The last argument is true here, unlike the container parked by sendEvent.
        newContainer = new Container(this.deviceId,
                sessionId,
                userId,
                taskQueue.getRegistry().getPrimaryId(),
                taskQueue.getRegistry().getSecondaryId(),
                data,
                activeIds,
                DeviceIds.current(),
                true);

        if (!isMainSnapshot && !hasChanged(oldContainer, newContainer)) {
            state.setContainer(newContainer);
            if (afterApplied != null)
                afterApplied.run();
            return;
        }

        weight = data.getWeight();
        // The weight is read from data and handed to MetaDataUpdateTask, which runs after the
        // batch of subscribers.
        runBatchTask(data, new MetaDataUpdateTask(this, state, weight, newContainer, data, snapshot, activeIds, enrolled, evaluationContext, afterApplied));
    }

    /**
     * Converts each VariantState to a JSON map so it can be passed through the bridge; keys are
     * kept as they are.
     */
    private static Map<String, Map<Object, Object>> serializeVariants(Map<String, VariantState> variants) throws JSONException {
        Map<String, Map<Object, Object>> result = new HashMap<String, Map<Object, Object>>();
        for (Map.Entry<String, VariantState> entry : variants.entrySet()) {
            result.put(entry.getKey(), JsonMaps.toMap(entry.getValue().toJson()));
        }
        return result;
    }

    private Map<String, VariantState> deserializeVariants(Map<String, Map<Object, Object>> variants) throws JSONException {
        Map<String, VariantState> result = new HashMap<String, VariantState>();
        for (Map.Entry<String, Map<Object, Object>> entry : variants.entrySet()) {
            try {
                // A payload that parses into some other EventBase type throws ClassCastException,
                // which is rethrown as JSONException so callers need only one catch.
                result.put(entry.getKey(), (VariantState)EventBase.parse(JsonMaps.fromMap(entry.getValue()), taskQueue));
            } catch (ClassCastException e) {
                throw new JSONException(e.getMessage());
            }
        }
        return result;
    }

    /**
     * Rebuilds a snapshot from bridge arguments, the inverse of the payload storeState sends;
     * unlike storeState it reports the change as REMOTE and does not call the bridge again.
     */
    private synchronized void applyServerState(
            Map<Object, Object> data,
            Map<String, Map<Object, Object>> snapshotVariants,
            Map<String, Map<Object, Object>> updateVariants,
            Map<String, Long> variantWeights,
            Set<Long> testIds,
            Set<String> treatmentGroups,
            List<Object> attributes) {
        // Unpack the state from bridge arguments.
        try {
            ExperimentSnapshot snapshot = new ExperimentSnapshot(
                Container.fromJson(JsonMaps.fromMap(data), taskQueue),
                deserializeVariants(snapshotVariants),
                deserializeVariants(updateVariants),
                variantWeights,
                testIds,
                treatmentGroups,
                VariantValue.fromJsonArray(JsonMaps.fromList(attributes))
                );
            ExperimentSnapshot oldSnapshot = snapshotRef.getAndSet(snapshot);
            notifyStateChange(oldSnapshot, snapshot, StateChange.REMOTE);
        } catch (JSONException e) {
            Logger.error(CLASS_TAG, STRING_TABLE[8], e);
            taskQueue.getHost().report(EventType.PARSE_ERROR, e);
        } catch (ConfigException e) {
            Logger.error(CLASS_TAG, STRING_TABLE[9], e);
            taskQueue.getHost().report(EventType.PARSE_ERROR, e);
        }
    }

    // TODO: basically a copy-paste from the one above.
    private synchronized void storeState(
            Container sampleContainer,
            Map<String, VariantState> snapshotEvents,
            Map<String, VariantState> updateEvents,
            Map<String, Long> eventWeights,
            Set<Long> testIds,
            Set<String> treatmentGroups,
            List<VariantValue> variables) {
        ExperimentSnapshot snapshot = new ExperimentSnapshot(
            sampleContainer,
            snapshotEvents,
            updateEvents,
            eventWeights,
            testIds,
            treatmentGroups,
            variables
            );
        // The swap happens before the bridge call, so the checksum sent reflects this new
        // snapshot.
        ExperimentSnapshot oldSnapshot = snapshotRef.getAndSet(snapshot);
        notifyStateChange(oldSnapshot, snapshot, StateChange.LOCAL);

        try {
            bridge.call(STRING_TABLE[4], computeChecksum(), new Object[]{
                        JsonMaps.toMap(sampleContainer.toJson()),
                        serializeVariants(snapshotEvents),
                        serializeVariants(updateEvents),
                        eventWeights,
                        testIds,
                        treatmentGroups,
                        JsonMaps.toList(VariantValue.toJsonArray(variables)),
                    });
        } catch (JSONException e) {
            Logger.error(CLASS_TAG, STRING_TABLE[3], e);
            taskQueue.getHost().report(EventType.PARSE_ERROR, e);
        }
    }

    private synchronized void processUpdate(final TrackEvent data,
                                            final Snapshot sessionResult,
                                            final Container container,
                                            final Set<Long>enrolledEventIds,
                                            final boolean serverFetchRequested,
                                            final EvaluationContext evaluationContext) {

        // Starts from the user's existing experiments; groups the payload walk does not keep are
        // added below.
        List<ExperimentEntry> removedGroups = new ArrayList<ExperimentEntry>(sessionResult.getUserExperiments());
        Map<Long, ExperimentEntry> eventGroups = sessionResult.getExperiments();
        List<VariantValue> finalAttributes = new ArrayList<VariantValue>();
        Map<String, VariantState> allVariants = new HashMap<String, VariantState>();
        Map<String, VariantState> updateVariants = new HashMap<String, VariantState>();
        Map<String, Long> variantWeights = new HashMap<String, Long>();
        Map<Long, ExperimentEntry> keptGroups = new HashMap<Long, ExperimentEntry>();
        new HashSet<String>();
        Set<Long> updateTestIds = new HashSet<Long>();

        PayloadBuilder statsBuilder = PayloadBuilder.create();

        // Must run before rootContext is built, because the context reads userProvider.attributes
        // afterwards.
        userProvider.evaluate(data.getEvents(), evaluationContext);

        EvaluationContext rootContext = evaluationContext
            .withAttributes(userProvider.attributes)
            .withSettings(cacheSettings.getSettings())
            .withWeight(data.getWeight());

        // Computed once and reused for every action below.
        boolean configAudienceMatch = allMatch(data.getAudienceRules(), rootContext);

        // Variant payloads are only built when there are no enrolled ids or a server fetch was
        // requested.
        if (enrolledEventIds.isEmpty() || serverFetchRequested) {
            buildVariantPayload(data, updateVariants, variantWeights, finalAttributes, rootContext, taskQueue);
        }

        Set<String> trackedTreatmentGroups = filterTargets(data, enrolledEventIds, rootContext);
        // Fills keptGroups, allVariants, updateTestIds, variantWeights, finalAttributes and
        // statsBuilder through the collectors wired in buildPayload.
        buildPayload(data, eventGroups, keptGroups, allVariants, updateTestIds, variantWeights,
                     finalAttributes, statsBuilder, enrolledEventIds, rootContext, appKey, sessionId, taskQueue);

        for (StyleRule action : data.getActions()) {
            // An action applies if any of its any-conditions is true, or if all its all-conditions
            // hold and the config audience also matched; with no any match, a true all-match and a
            // false audience match, it is skipped.
            if (anyMatches(action.getAnyConditions(), rootContext) ||
                (allMatch(action.getAllConditions(), rootContext) && configAudienceMatch)) {
                finalAttributes.add(action.getVariantValue());
            }
        }

        // Groups not kept by the payload walk are reported as removed.
        for (Map.Entry<Long, ExperimentEntry> entry : eventGroups.entrySet()) {
            Long key = entry.getKey();
            if (!keptGroups.containsKey(key)) {
                removedGroups.add(entry.getValue());
            }
        }

        // Stats are recorded before the snapshot is stored and the results are dispatched.
        statsTracker.record(statsBuilder.build());

        storeState(container,
                   allVariants,
                   updateVariants,
                   variantWeights,
                   updateTestIds,
                   trackedTreatmentGroups,
                   finalAttributes);

        // The new result keeps only the groups the walk kept, plus the removed list, with -1L as
        // its third value.
        Snapshot newSessionResult = new Snapshot(keptGroups, removedGroups, -1L);

        dispatchResults(newSessionResult);
        Logger.verbose(CLASS_TAG, STRING_TABLE[7] + trackedTreatmentGroups);
        Logger.debug(CLASS_TAG, STRING_TABLE[6]);
    }

    /**
     * A null result counts as not matching, and an empty list returns false.
     */
    private static boolean anyMatches(List<Condition> conditions, EvaluationContext evaluationContext) {
        for (Condition condition : conditions) {
            Boolean result = condition.evaluate(evaluationContext);
            if (result != null && result) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null list means no restriction and returns true, as does an empty list; any null or false
     * result returns false.
     */
    private static boolean allMatch(List<Condition> conditions, EvaluationContext evaluationContext) {
        if (conditions == null) {
            return true;
        }
        for (Condition condition : conditions) {
            Boolean result = condition.evaluate(evaluationContext);
            if (result == null || !result) {
                return false;
            }
        }
        return true;
    }

    /**
     * Walks the session data through the enrolled-id and settings filters and returns the names
     * the collector gathered.
     */
    private static Set<String> filterTargets(TrackEvent sessionData, Set<Long> enrolledOrAvailableTests, EvaluationContext rootContext) {
        TargetCollector filterBuilder = new TargetCollector();
        IdSetFilter enrolledTestsFilter = new IdSetFilter(enrolledOrAvailableTests);
        TargetCollector.setIds(filterBuilder, enrolledTestsFilter);
        SettingsState evaluationAttributesFilter = new SettingsState(rootContext);
        TargetCollector.setSettings(filterBuilder, evaluationAttributesFilter);
        TargetWalker holder = new TargetWalker(filterBuilder);
        holder.addFilter(enrolledTestsFilter);
        holder.addFilter(evaluationAttributesFilter);
        sessionData.accept(holder);
        return TargetCollector.getNames(filterBuilder);
    }

    private static void buildPayload(TrackEvent sessionData,
                                     Map<Long, ExperimentEntry> deviceGroups,
                                     Map<Long, ExperimentEntry> keptGroups,
                                     Map<String, VariantState> allVariants,
                                     Set<Long> updateTestIds,
                                     Map<String, Long> variantWeights,
                                     List<VariantValue> finalAttributes,
                                     PayloadBuilder statsBuilder,
                                     Set<Long> reportToTests,
                                     EvaluationContext rootContext,
                                     String appKey,
                                     String sessionId,
                                     TaskQueue apptimizeConfig) {
        // These are the same maps and list that processUpdate reads after the walk.
        StatsCollector statsFilter = new StatsCollector(
            deviceGroups,
            keptGroups,
            updateTestIds,
            allVariants,
            variantWeights,
            finalAttributes,
            apptimizeConfig);

        VariantPayloadCollector variantPayloadBuilder = new VariantPayloadCollector(null);
        PayloadCollector payloadBuilder = new PayloadCollector(statsBuilder);
        // Handlers are nested so each visit reaches the variant collector, then the stats
        // collector, then the payload collector.
        CompositeHandler chain = new CompositeHandler(variantPayloadBuilder,
                          new CompositeHandler(statsFilter,
                                 payloadBuilder));

        SettingsState evaluationAttributesFilter = new SettingsState(rootContext);
        FlagState allVariantsFilter = new FlagState();
        EnabledFilter enabledTestsFilter = new EnabledFilter();
        IdSetFilter updateTestsFilter = new IdSetFilter(reportToTests);
        ExperimentPassthroughAdapter valueStateFilter = new ExperimentPassthroughAdapter();
        PayloadWalker mainBuilder = new PayloadWalker(appKey, sessionId, chain);

        mainBuilder.addFilter(evaluationAttributesFilter);
        mainBuilder.addFilter(updateTestsFilter);
        mainBuilder.addFilter(allVariantsFilter);
        mainBuilder.addFilter(enabledTestsFilter);
        mainBuilder.addFilter(valueStateFilter);

        // The filters and collectors refer to each other, so all of this wiring has to be done
        // before accept below starts the walk.
        EnabledFilter.setFlags(enabledTestsFilter, allVariantsFilter);
        EnabledFilter.setSettings(enabledTestsFilter, evaluationAttributesFilter);
        EnabledFilter.setIdFilter(enabledTestsFilter, updateTestsFilter);
        FlagState.setWalker(allVariantsFilter, mainBuilder);

        VariantPayloadCollector.setSettings(variantPayloadBuilder, evaluationAttributesFilter);
        VariantPayloadCollector.setIds(variantPayloadBuilder, updateTestsFilter);
        VariantPayloadCollector.setEnabled(variantPayloadBuilder, enabledTestsFilter);

        PayloadCollector.setEnabled(payloadBuilder, enabledTestsFilter);

        StatsCollector.setRecord(statsFilter, valueStateFilter);
        StatsCollector.setEnabled(statsFilter, enabledTestsFilter);

        sessionData.accept(mainBuilder);
    }

    private static void buildVariantPayload(TrackEvent sessionData,
                                            Map<String, VariantState> allVariants,
                                            Map<String, Long> variantWeights,
                                            List<VariantValue> finalAttributes,
                                            EvaluationContext rootContext,
                                            TaskQueue apptimizeConfig) {
        // Writes into the maps and list it is given; processUpdate passes updateVariants here
        // rather than allVariants.
        VariantCollector variantsBuilder = new VariantCollector(
            allVariants,
            variantWeights,
            finalAttributes,
            apptimizeConfig);

        PassThroughConverter passthroughConverter = new PassThroughConverter();
        VariantCollector.setGroup(variantsBuilder, passthroughConverter);
        SettingsState evaluationAttributesFilter = new SettingsState(rootContext);
        VariantCollector.setSettings(variantsBuilder, evaluationAttributesFilter);
        VariantWalker holder = new VariantWalker(variantsBuilder)
                .addFilter(evaluationAttributesFilter)
                .addFilter(passthroughConverter);

        sessionData.accept(holder);
    }

    /**
     * True if there is no old container, the new weight is greater, the old config is not a
     * TrackEvent, or the session id or key differs; for example weight 4 against 4 with the same
     * session and key is false.
     */
    private static boolean hasChanged(Container current, Container next) {
        return current == null
                || next.getConfig().getWeight() > current.getConfig().getWeight()
                || !(current.getConfig() instanceof TrackEvent)
                || !next.getSessionId().equals(current.getSessionId())
                || !next.getKey().equals(current.getKey());
    }

    public synchronized void addListener(SessionListener listener) {
        listeners.add(listener);
    }

    /**
     * Posts a ResultsUpdateTask to the thread pool, then notifies the bridge with no arguments and
     * the current checksum.
     */
    private synchronized void dispatchResults(Snapshot sessionResult) {
        taskQueue.getRegistry().post(ExecutorHolder.threadPool,
                                       new ResultsUpdateTask(this, sessionResult));
        bridge.call(STRING_TABLE[17], computeChecksum(), new Object[0]);
    }

    private synchronized void scheduleReset() {
        this.taskQueue.getRegistry().post(ExecutorHolder.threadPool, new ResetNotificationTask(this));
    }

    /**
     * Listeners receive both snapshots and the reason, LOCAL or REMOTE, on the thread pool rather
     * than on the caller's thread.
     */
    private synchronized void notifyStateChange(ExperimentSnapshot oldSnapshot, ExperimentSnapshot newSnapshot, StateChange reason) {
        this.taskQueue.getRegistry().post(ExecutorHolder.threadPool, new FromToTransitionTask(this, oldSnapshot, newSnapshot, reason));
    }

    /**
     * A reference comparison, so any active state other than the base state instance counts as
     * pending.
     */
    final boolean hasPendingVersion() {
        return currentState.get() != baseState;
    }

    public Container getCurrentState() {
        // Returns null when the active state has no container.
        return currentState.get().getContainer();
    }

    public synchronized Set<Long> getActiveIds() {
        // With no snapshot yet, an empty immutable set is returned instead of null.
        ExperimentSnapshot snapshot = snapshotRef.get();
        if (snapshot != null) {
            return snapshot.getEnrolledIds();
        } else {
            return Collections.<Long>emptySet();
        }
    }

    // Package-level access to private members for the task classes.
    static void callApplyIfNewer(ApptimizeCore core, SessionState state, BaseEvent data, Snapshot results, Container container, Set<Long> activeIds, boolean enrolled, EvaluationContext evaluationContext) {
        core.applyIfNewer(state, data, results, container, activeIds, enrolled, evaluationContext);
    }

    static BaseTask callCreateSubscriberRunnable(BaseEvent data, SubscriberList<Subscriber> subscribers, BaseTask afterApplied) {
        return createSubscriberRunnable(data, subscribers, afterApplied);
    }

    static void callProcessUpdate(ApptimizeCore core, TrackEvent data, Snapshot results, Container container, Set<Long> activeIds, boolean enrolled, EvaluationContext evaluationContext) {
        core.processUpdate(data, results, container, activeIds, enrolled, evaluationContext);
    }
}
