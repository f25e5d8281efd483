package com.apptimize;

import android.app.Activity;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

// Hub between the engine, the view tracker, the servers and the app: it evaluates configs with the
// forced variants and the visible views, keeps the results, and tells the app's listeners.
public class EventHub implements EnrollmentListener, SessionListener, ActivityCallback {
    static final String TAG = EventHub.class.getSimpleName();

    final EventSink sink;
    final List<Apptimize.MetadataStateChangedListener> metadataStateListeners = new CopyOnWriteArrayList<>();
    final List<Apptimize.OnTestEnrollmentChangedListener> enrollmentListeners = new CopyOnWriteArrayList<>();
    private final String appKey;
    final String sessionId;
    volatile String userId;
    // The app's attributes, read by the audience rules.
    final ValueMap values = new ValueMap();
    ApptimizeCore core;
    SyncManager results;
    MetadataLoader metadata;
    MessageDispatcher dispatcher;
    Tracker uploads;
    // Multi-process mode: flushed on the foreground (the reply reloads the components), stopped by disable().
    RemoteServiceBase service;
    // The persisted components: each is asked to save when the app goes to the background.
    List<PersistentComponent> components = Collections.emptyList();
    private final Set<Long> forcedVariants = Collections.synchronizedSet(new HashSet<Long>());
    private final Set<ViewDescriptor> visibleViews = Collections.synchronizedSet(new HashSet<ViewDescriptor>());

    EventHub(TaskQueue tq, String appKey, String sessionId) {
        this.sink = tq.getSink();
        this.appKey = appKey;
        this.sessionId = sessionId;
    }

    // A config to evaluate now (from the dashboard or a reset); a download (not enrolled) goes through
    // sendEvent, which keeps it in the base state while a preview is shown.
    public void publish(TrackEvent config, String sessionId, String userId, boolean enrolled) {
        if (!enrolled) {
            core.sendEvent(config, sessionId, userId, results.getSnapshot(), new HashSet<Long>(forcedVariants),
                    false, createContext(), null);
            return;
        }
        core.processEvent(config, sessionId, userId, enrolled, results.getSnapshot(),
                new HashSet<Long>(forcedVariants), enrolled, createContext(), null);
    }

    // Forces a variant (ActivateVariantTask); the current config is evaluated again.
    void activate(Long variantId) {
        forcedVariants.add(variantId);
        evaluateAgain();
    }

    void deactivate(Long variantId) {
        forcedVariants.remove(variantId);
        evaluateAgain();
    }

    private void evaluateAgain() {
        Container current = getCurrentState();
        if (current != null && current.getConfig() instanceof TrackEvent) {
            core.processEvent((TrackEvent) current.getConfig(), current.getSessionId(), current.getUserId(), true,
                    results.getSnapshot(), new HashSet<Long>(forcedVariants), true, createContext(), null);
        }
    }

    // The user id or an attribute changed: the current config is evaluated again with them.
    void userChanged() {
        TaskRunner.post(new BaseTask() {
            @Override
            public void run() {
                core.applyUpdate(results.getSnapshot(), new HashSet<Long>(forcedVariants), true, createContext(),
                        new NoOpTask(EventHub.this));
            }
        });
    }

    public Container getCurrentState() {
        return core == null ? null : core.getCurrentState();
    }

    public Container getContainer() {
        return getCurrentState();
    }

    public ExperimentSnapshot getExperimentSnapshot() {
        return core == null ? null : core.getSnapshot();
    }

    public Collection<Long> getEventIds() {
        return core == null ? Collections.<Long>emptySet() : core.getActiveIds();
    }

    // Style entries of the current snapshot.
    public List<VariantValue> getEvents() {
        ExperimentSnapshot snapshot = getExperimentSnapshot();
        return snapshot == null ? Collections.<VariantValue>emptyList() : snapshot.getEnrollments();
    }

    public void addListener(SessionListener listener) {
        core.addListener(listener);
    }

    public EvaluationContext createContext() {
        return new EvaluationContext(appKey, userId, null, values.getUnqualifiedValues(KeyScope.DEFAULT),
                Collections.<String>emptySet(), sessionId, Clock.now(), -1);
    }

    // Views shown on screen. Kept only: how rules (VIEW_MATCHES) would read them is not in the code base.
    public void submit(List<ViewDescriptor> views) {
        visibleViews.addAll(views);
    }

    public void deactivate(List<ViewDescriptor> views) {
        visibleViews.removeAll(views);
    }

    public void release(List<ViewDescriptor> views) {
        visibleViews.removeAll(views);
    }

    // On the library thread when the app comes to the foreground.
    void refreshOnForeground() {
        boolean willRefresh = metadata != null;
        if (willRefresh) {
            metadata.refresh();
        }
        if (dispatcher != null) {
            dispatcher.setPaused(false);
        }
        if (service != null) {
            service.flush();
        }
        core.onActivityResumed();
        EventDispatcher.post(TAG, new ForegroundNotifyTask(this, willRefresh));
    }

    @Override
    public void onActivityChange(Activity activity) {
        TaskRunner.post(new ForegroundRefreshTask(this));
    }

    // The app went to the background: the dashboard channel pauses, the tracked events are sent.
    @Override
    public void onChange() {
        if (dispatcher != null) {
            dispatcher.setPaused(true);
        }
        if (uploads != null) {
            uploads.flush();
        }
        TaskRunner.post(new BaseTask() {
            @Override
            public void run() {
                for (PersistentComponent component : components) {
                    component.onPause();
                }
            }
        });
    }

    @Override
    public void onResults(boolean preview, Snapshot snapshot) {
        if (!preview) {
            TaskRunner.post(new ResultsCommitTask(this, snapshot, new NoOpTask(this)));
        }
    }

    @Override
    public void onNotify() {
    }

    private void commitResults(Snapshot snapshot) {
        results.updateSnapshot(snapshot.getExperiments(), snapshot.getUserExperiments());
    }

    @Override
    public void onEnrolled(ActionRecord record) {
        ApptimizeTestInfo info = testInfo(record);
        for (Apptimize.OnTestEnrollmentChangedListener listener : enrollmentListeners) {
            new EnrolledInTestNotifier(this, listener, info).run();
        }
        TaskRunner.post(new DebugEnrollmentLogTask(this, info.getTestName()));
    }

    @Override
    public void onUnenrolled(ActionRecord record, Apptimize.UnenrollmentReason reason) {
        Logger.debug(TAG, record.getExperimentName() + ' ' + reason);
    }

    private static ApptimizeTestInfo testInfo(ActionRecord record) {
        return new ApptimizeTestInfo(record.getExperimentId(), record.getExperimentName(), record.getVariantId());
    }

    // The enrollment of an enrolled variant id, for the debug log.
    private ApptimizeTestInfo describe(long variantId) {
        ExperimentSnapshot snapshot = getExperimentSnapshot();
        List<ActionRecord> records = snapshot == null ? Collections.<ActionRecord>emptyList()
                : snapshot.getEnrollmentsFor(Collections.singleton(variantId));
        return records.isEmpty() ? null : testInfo(records.get(0));
    }

    static ApptimizeTestInfo callDescribe(EventHub hub, long variantId) {
        return hub.describe(variantId);
    }

    static void callCommitResults(EventHub hub, Snapshot snapshot) {
        hub.commitResults(snapshot);
    }
}
