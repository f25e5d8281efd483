/*
 * Setup builds one instance per process and wires its parts into the EventHub, which holds the
 * core, uploads, metadata loader and dispatcher. The static API calls then read that instance. The
 * user, attribute, tracking and listener calls read the volatile instance once and log an error
 * when it is null, so they do nothing before setup or after disable. disable() stops the
 * scheduler, dispatcher, event flushing and hooks, and it sets a flag that blocks any later setup.
 * Offline mode is a flag read by the network monitor that ApiClient and the image loader are
 * given.
 */
package com.apptimize;

import android.content.Context;
import android.util.Pair;

import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

// The library's entry point: setup builds and joins its parts; the static calls are the app's API.
public class Apptimize {
    static final String TAG = Apptimize.class.getSimpleName();
    static final String NOT_SET_UP = "setup() has not been called; the call is ignored";
    static int controlFlag;
    static ProcessGuard callGuard;
    /**
     * Written under the class lock by setup and disable but read without it, hence volatile.
     * Callers copy it to a local before use, so a concurrent disable can't null it between the
     * check and the call.
     */
    static volatile Apptimize instance;
    /**
     * Set by disable(); setup refuses to run while it is true.
     */
    static boolean disabled;
    // One per process: its loop holds ExecutorHolder's single executor thread.
    private static ActivityDispatcher ui;
    // Built-in server addresses by ServerRegionMap case (0 unused): not in the code base.
    private static final String[] REGION_URLS = {"", "", ""};

    public interface OnTestEnrollmentChangedListener {
        void onEnrolledInTest(ApptimizeTestInfo testInfo);
    }

    public interface MetadataStateChangedListener {
        void onApptimizeForegrounded(boolean willRefreshMetadata);
    }

    public enum UnenrollmentReason { EXPERIMENT_WINNER_SELECTED, EXPERIMENT_STOPPED, VARIANT_CHANGED, OTHER }

    final Context context;
    final ApptimizeOptions options;
    final TaskQueue tq;
    final EventHub hub;
    final EventBuffer eventBuffer;
    final MessageDispatcher dispatcher;
    final PreferenceStore preferences = new PreferenceStore();
    /**
     * Read by the constructor's network monitor on each request, so a change takes effect for the
     * next request.
     */
    volatile boolean offline;

    public static void setup(Context context, String appKey) {
        setup(context, appKey, new ApptimizeOptions());
    }

    public static synchronized void setup(Context context, String appKey, ApptimizeOptions options) {
        // A second setup, or one after disable(), only logs.
        if (instance != null || disabled) {
            Logger.warn(TAG, "setup() ignored: already set up or disabled");
            return;
        }
        Logger.setLevel(options.logLevel);
        callGuard = new ProcessGuard(context, new GuardHost(), options.multiprocessMode, true);
        if (!callGuard.isEnabled()) {
            // If the process guard reports the library off here, disable() sets disabled, which
            // skips building the instance below.
            turnOffByGuard();
        }
        if (!disabled) {
            // Built on the application context, so no activity is held.
            instance = new Apptimize(context.getApplicationContext(), appKey, options);
        }
    }

    // Builds the parts in the order their constructors need and starts them.
    private Apptimize(final Context context, String appKey, ApptimizeOptions options) {
        this.context = context;
        this.options = options;
        // An explicit base URL wins; otherwise the region picks an entry of REGION_URLS through
        // ServerRegionMap.
        String base = options.serverBaseUrl != null ? options.serverBaseUrl
                : REGION_URLS[ServerRegionMap.regionOrdinals[options.serverRegion.ordinal()]];
        AtomicReference<String> guid = new AtomicReference<String>();
        preferences.apply(context, new GuidProvider(guid));
        // The device id is read from the reference handed to GuidProvider, and the session id is
        // new for each instance.
        String deviceId = guid.get();
        String sessionId = UUID.randomUUID().toString();

        // The task queue's counters get the inverse of multiprocess mode, and its scheduler later
        // serves as the AppContext status.
        tq = new TaskQueue(new TaskHost(), new TimerFactory(appKey, deviceId), new CounterHolder(!options.multiprocessMode));
        final Storage storage = new PreferencesStorage(context);
        AppContext app = new AppContext() {
            public Context getContext() { return context; }
            public Storage getStorage() { return storage; }
            public CounterHolder status() { return tq.getScheduler(); }
        };
        // Kept in a static across instances, so the dispatcher is created once per process.
        if (ui == null) {
            ui = new ActivityDispatcher();
        }
        NetworkMonitor network = new NetworkMonitor() {
            public boolean isOffline() { return offline; }
        };
        ImageLoader images = new ImageLoader(context, ui, ExecutorHolder.threadPool, network, tq);
        UserProvider users = new UserProvider(app, tq);
        eventBuffer = EventBuffer.create(app, tq, ExecutorHolder.scheduler);
        hub = new EventHub(tq, appKey, sessionId);
        // The hub's fields are filled in after it is built: core gets the hub and lists it as a
        // listener, and the metadata loader is set before the EventSender is given hub.metadata.
        hub.results = new SyncManager(app, tq);
        ApptimizeCore core = new ApptimizeCore(new SessionState(app, tq, false), app, app,
                Collections.<Subscriber>singletonList(images), hub, new StatsTracker(eventBuffer), users,
                appKey, sessionId, deviceId, tq, new CacheSettings());
        hub.core = core;
        hub.components = Arrays.<PersistentComponent>asList(core, users, hub.results, images);
        core.addListener(hub);
        ApiClient api = new ApiClient(base, network);
        hub.metadata = new MetadataLoader(app, tq, api, Collections.singletonList(appKey), hub);
        FlushController uploads = new FlushController(eventBuffer, app, new LooperHost(app, api, appKey), ExecutorHolder.scheduler);
        hub.uploads = uploads;

        dispatcher = new MessageDispatcher(appKey, deviceId, null, base,
                new SocketConnectionFactory(Collections.<Pair<String, String>>emptyList()),
                new EventSender(appKey, hub, null, null, sessionId, hub.values, hub.metadata, core, uploads),
                uploads, tq, false);
        dispatcher.register(core);
        hub.dispatcher = dispatcher;
        // Sampling and the hooks are decided before the lifecycle and view trackers choose their path by them.
        SamplingState.configure(context, deviceId, new SamplingConditions());
        RuntimeHooks.setActive(SamplingState.isActive());
        RuntimeHooks.setAllowed(SamplingState.isSampled());
        RuntimeHooks.setInitialized();
        RuntimeHooks.start(context, tq, false, appKey, null);
        AppLifecycleTracker lifecycle = AppLifecycleTracker.getInstance(context);
        UiWatcher watcher = new UiWatcher();
        if (lifecycle != null) {
            // Both listeners are wrapped in an ActivityLifecycleForwarder with the process guard;
            // when getInstance returns null, neither is added.
            lifecycle.addListener(new ActivityLifecycleForwarder(callGuard, watcher));
        }
        ViewTreeTracker views = new ViewTreeTracker(context.getClassLoader(), watcher, dispatcher, tq, hub,
                ui, images, false);
        if (lifecycle != null) {
            lifecycle.addListener(new ActivityLifecycleForwarder(callGuard, new RegistryCallback(views, null)));
        }
        new ActivityLifecycleTracker(lifecycle, tq, callGuard).handle(hub);
        // In multiprocess mode the instance binds to the service and gives it a ReloadCallback on
        // the hub as its listener.
        if (options.multiprocessMode) {
            ServiceClient service = new ServiceClient(tq.getScheduler(), context, new TaskDispatcher(tq.getHost()));
            service.setListener(new ReloadCallback(hub));
            hub.service = service;
            service.bind();
        }

        DebugLogger.init(tq, context, hub, views);
        // The first metadata refresh comes last, once every part it may reach is wired.
        hub.metadata.refresh();
    }

    // Turns the library off for this process (and, in multi-process mode, the others): further calls are
    // ignored and the guard stops the lifecycle events that setup joined.
    public static synchronized void disable() {
        disabled = true;
        // The instance is taken and nulled first, so API calls that read it afterwards see no
        // instance while shutdown runs.
        Apptimize sdk = instance;
        instance = null;
        if (sdk != null) {
            sdk.tq.getScheduler().setEnabled(false);
            sdk.dispatcher.shutdown();
            sdk.eventBuffer.stopFlushing();
            RuntimeHooks.setActive(false);
            callGuard.setActive(true);
            // The service exists only in multiprocess mode.
            if (sdk.hub.service != null) {
                sdk.hub.service.stop();
            }
        }
    }

    // The process guard turned the library off (with its reason).
    static void turnOffByGuard(String reason) {
        Logger.warn(TAG, reason);
        disable();
    }

    static void turnOffByGuard() {
        disable();
    }

    public static void forceVariant(long variantId) {
        // Forcing, clearing and offline changes are handed to tasks through
        // EventDispatcher.runGuarded rather than touching the instance here.
        EventDispatcher.runGuarded(TAG, new ScheduleActivationTask(variantId));
    }

    public static void clearForcedVariant(long variantId) {
        EventDispatcher.runGuarded(TAG, new ScheduleDeactivationTask(variantId));
    }

    public static void setOfflineMode(boolean offline) {
        EventDispatcher.runGuarded(TAG, new SetModeTask(offline));
    }

    void setOffline(boolean offline) {
        // The dispatcher is told directly; ApiClient and the image loader see the field through
        // the network monitor.
        this.offline = offline;
        dispatcher.setOffline(offline);
    }

    public static boolean isFeatureFlagOn(String name) {
        Apptimize sdk = instance;
        // Before setup the reader gets null options rather than failing.
        return new BooleanFlagReader(name, sdk == null ? null : sdk.options).getValue();
    }

    public static void setUserId(final String userId) {
        final Apptimize sdk = instance;
        if (sdk == null) {
            Logger.error(TAG, NOT_SET_UP);
            return;
        }
        // The id goes into the hub, the preferences and the dispatcher before listeners hear of
        // the change through userChanged.
        sdk.hub.userId = userId;
        sdk.preferences.apply(sdk.context, new UserIdPreferenceWriter(userId));
        sdk.dispatcher.sendUserId(userId);
        sdk.hub.userChanged();
    }

    // Sets one of the user's attributes that the audience rules read; a null value removes it.
    public static void setUserAttribute(String name, Object value) {
        Apptimize sdk = instance;
        if (sdk == null) {
            Logger.error(TAG, NOT_SET_UP);
            return;
        }
        // userChanged runs only when merge returns true.
        if (sdk.hub.values.merge(KeyScope.DEFAULT, Collections.singletonMap(name, value))) {
            sdk.hub.userChanged();
        }
    }

    public static void clearAllUserAttributes() {
        Apptimize sdk = instance;
        if (sdk == null) {
            Logger.error(TAG, NOT_SET_UP);
            return;
        }
        sdk.hub.values.removeKeys(KeyScope.DEFAULT);
        // Unlike setUserAttribute, this notifies even when there were no attributes to remove.
        sdk.hub.userChanged();
    }

    // Records a named event for upload.
    public static void track(final String eventName) {
        final Apptimize sdk = instance;
        if (sdk == null) {
            Logger.error(TAG, NOT_SET_UP);
            return;
        }
        // The event is built and buffered on the task runner's thread, using the instance captured
        // at call time.
        TaskRunner.post(new BaseTask() {
            @Override
            public void run() {
                sdk.eventBuffer.addEvent(LoggedPayload.create().setName(eventName).build());
            }
        });
    }

    public static void addOnTestEnrollmentChangedListener(OnTestEnrollmentChangedListener listener) {
        Apptimize sdk = instance;
        if (sdk == null) {
            Logger.error(TAG, NOT_SET_UP);
            return;
        }
        sdk.hub.enrollmentListeners.add(listener);
    }

    public static void addMetadataStateChangedListener(MetadataStateChangedListener listener) {
        Apptimize sdk = instance;
        if (sdk == null) {
            Logger.error(TAG, NOT_SET_UP);
            return;
        }
        sdk.hub.metadataStateListeners.add(listener);
    }

    // The object whose activate/deactivate force and clear a variant.
    EventHub variants() {
        return hub;
    }
}
