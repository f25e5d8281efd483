package com.apptimize;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.IBinder;
import android.os.IMessenger;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMessenger;
import org.robolectric.shadows.ShadowProcess;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

// The multi-process start binds the library's service (bound in-process by Robolectric).
// The hidden Bundle keys are all "": each Bundle keeps only the last value put in it.
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    private ApptimizeService service;
    private Apptimize sdk;
    private ServiceClient client;

    @Before
    public void createService() {
        ShadowProcess.setPid(4321);
        service = Robolectric.setupService(ApptimizeService.class);
    }

    // Binds the service as the host would, starts in multi-process mode and waits for the pid registration.
    private void start(IBinder binder) throws Exception {
        startUnregistered(binder);
        assertTrue(TestSupport.await(() -> service.host.clients.get(Process.myPid()) != null, 3000));
    }

    private void startUnregistered(IBinder binder) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ApptimizeService.class), binder);
        ApptimizeOptions options = new ApptimizeOptions();
        options.setMultiprocessMode(true);
        sdk = TestSupport.start(options);
        client = (ServiceClient) EventRecorder.client;
    }

    private void onLibraryThread(Runnable call) {
        TaskRunner.runAndWait(new BaseTask() {
            @Override
            public void run() {
                call.run();
            }
        });
    }

    private ActionMessage lastRecord() {
        return service.host.states.get(null);
    }

    @Test
    public void clientBindsTheServiceAndRegistersItsPid() throws Exception {
        start(service.onBind(null));
        assertEquals(Collections.singleton(4321), service.host.clients.keySet());
    }

    // The records keep only their arguments (uid, name, checksum and pid are lost to the shared key).
    @Test
    public void eventAndVariableRecordsReachTheServiceRouter() throws Exception {
        start(service.onBind(null));
        onLibraryThread(() -> sdk.hub.results.onSaved());
        assertTrue(TestSupport.await(() -> lastRecord() != null && lastRecord().args.length == 0, 3000));
        onLibraryThread(() -> sdk.hub.results.addDoubleValue("metric", 2.0));
        assertTrue(TestSupport.await(() -> lastRecord().args.length == 2, 3000));
        assertArrayEquals(new Object[]{"metric", 2.0}, lastRecord().args);
        // relayed as a variable record (what 2) to the processes other than the sender's pid, read as 0: this one too
        assertTrue(TestSupport.await(() -> ShadowMessenger.getLastMessageSent().what == 2, 3000));
    }

    // A checkpoint carrying the component's id (the one value its Bundle can hold) reads checksum 0,
    // which differs from the local one: after 2 s the client asks the service for the state again.
    @Test
    public void checksumThatDisagreesTriggersTheDelayedCheckAndResync() throws Exception {
        start(service.onBind(null));
        Message checkpoint = Message.obtain(null, 1);
        checkpoint.getData().putString(ServiceClient._gs(4), SyncManager.class.getName());
        long sentAt = System.currentTimeMillis();
        service.host.clients.get(Process.myPid()).send(checkpoint);
        assertTrue(TestSupport.await(() -> ShadowMessenger.getLastMessageSent().what == 4, 4000));
        assertTrue(System.currentTimeMillis() - sentAt >= 2000);
    }

    // A record marks this process as changed (the sender's pid reads 0): on the foreground the client flushes,
    // the service answers "changed" and the start's listener reloads the components (the unsaved version goes).
    @Test
    public void foregroundFlushReloadsTheComponentsOthersChanged() throws Exception {
        start(service.onBind(null));
        onLibraryThread(() -> sdk.hub.results.onSaved());
        assertTrue(TestSupport.await(() -> service.host.changed.contains(4321), 3000));
        onLibraryThread(() -> sdk.hub.results.snapshotVersion = 5);
        sdk.hub.onActivityChange(null);
        assertTrue(TestSupport.await(() -> sdk.hub.results.getSnapshotVersion() == -1, 3000));
        assertTrue(service.host.changed.isEmpty());
    }

    // verifyResult's mismatch branch cannot be reached through the service (the hidden keys leave uid and
    // name null), so the task it dispatches is dispatched here: it sends a sync request (what 4) at once.
    @Test
    public void checksumMismatchAfterARelayedCallRequestsSync() throws Exception {
        start(service.onBind(null));
        client.dispatcher.dispatch(EventType.D, new ChecksumMismatchTask(client, "id", "call", new Object[0], 1L, 2L));
        assertTrue(TestSupport.await(() -> ShadowMessenger.getLastMessageSent().what == 4, 1500));
    }

    // disable() sends the client's stop (what 6): the service sends its disable reply (what 5) to every process.
    @Test
    public void serviceDisableReplyStopsTheLibrary() throws Exception {
        start(service.onBind(null));
        Apptimize.disable();
        assertTrue(TestSupport.await(() -> ShadowMessenger.getLastMessageSent().what == 5, 3000));
        assertNull(Apptimize.instance);
        assertFalse(sdk.tq.getScheduler().isEnabled());
        assertTrue(client.flushed);
    }

    // Each variable record is too large: three attempts in all, then the next message goes through.
    @Test
    public void messageTooLargeIsRetriedThreeTimesInAll() throws Exception {
        Messenger real = new Messenger(service.onBind(null));
        AtomicInteger tries = new AtomicInteger();
        start(new IMessenger.Stub() {
            @Override
            public void send(Message msg) throws RemoteException {
                if (msg.what == 3) {
                    tries.incrementAndGet();
                    throw new TransactionTooLargeException();
                }
                real.send(msg);
            }
        });
        onLibraryThread(() -> sdk.hub.results.addDoubleValue("metric", 2.0));
        onLibraryThread(() -> sdk.hub.results.onSaved());
        assertTrue(TestSupport.await(() -> lastRecord() != null, 3000));
        assertEquals(3, tries.get());
        assertEquals(0, lastRecord().args.length);
    }

    // The service refuses the pid registration: the sends waiting for it still go out.
    @Test
    public void refusedRegistrationDoesNotHoldBackTheSends() throws Exception {
        Messenger real = new Messenger(service.onBind(null));
        startUnregistered(new IMessenger.Stub() {
            @Override
            public void send(Message msg) throws RemoteException {
                if (msg.what == 2) {
                    throw new RemoteException();
                }
                real.send(msg);
            }
        });
        onLibraryThread(() -> sdk.hub.results.onSaved());
        assertTrue(TestSupport.await(() -> lastRecord() != null, 3000));
    }
}
