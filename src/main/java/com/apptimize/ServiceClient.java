/*
 * Client side of a Messenger link to ApptimizeService, bound with BIND_AUTO_CREATE. Event and
 * variable records are packed into Bundles and either handed to the in-process CounterHolder when
 * it reports isLocal or queued on a SerialExecutor as DispatchMessageTask; sync, flush and stop
 * messages are always queued. The message codes in what are 1 for an event, 2 for pid
 * registration, 3 for a variable, 4 for sync, 5 for flush and 6 for stop. Sends wait on
 * connectedLatch, which registerPid releases. scheduleUpdate and verifyResult handle incoming
 * Messages by comparing checksums.
 */
package com.apptimize;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

class ServiceClient extends RemoteServiceBase {
    static final String TAG = ServiceClient.class.getSimpleName();
    final Context context;
    final TaskDispatcher dispatcher;
    final CounterHolder manager;
    private final int pid;
    LifecycleListener listener = null;
    /**
     * Set to null by resetConnection; registerPid and sendMessage both call send on it.
     */
    Messenger remote = null;
    /**
     * Guarded by this object's monitor: bind checks and sets it in one synchronized block, so
     * concurrent callers start at most one bindService until resetConnection clears it.
     */
    private boolean bound = false;
    /**
     * Set by stop, so repeated calls queue only one stop message.
     */
    boolean flushed = false;
    // released once the pid registration has been tried, sent or not
    private CountDownLatch connectedLatch = new CountDownLatch(1);
    /**
     * Wraps a single-thread executor, and each DispatchMessageTask is submitted here instead of
     * running on the caller.
     */
    private SerialExecutor executor = new SerialExecutor(Executors.newSingleThreadExecutor());
    private LooperThread looperThread;
    private Messenger replyMessenger;
    /**
     * Holds one scheduled DelayedChecksumTask per grouping id; scheduleUpdate replaces or removes
     * entries while it holds that grouping's TimestampStore lock.
     */
    private Map<String, Future> pendingFutures = new HashMap<>();
    private ServiceConnection connection = new BindConnection(this);

    public ServiceClient(CounterHolder manager, Context context, TaskDispatcher dispatcher) {
        this.manager = manager;
        this.context = context;
        this.dispatcher = dispatcher;
        pid = android.os.Process.myPid();
        looperThread = LooperThread.getInstance();
        // Messages sent to replyMessenger are handled by IncomingHandler on the LooperThread's
        // looper, not on the thread that sent them.
        replyMessenger = new Messenger(new IncomingHandler(this, looperThread.getLooper()));
        // Stores this instance in the static EventRecorder.client, so the client constructed last
        // replaces any earlier one there.
        EventRecorder.client = this;
        if (CounterHolder.flag != 0) {
            RuntimeState.toggled = !RuntimeState.toggled;
        }
    }

    @Override
    public int getPid() {
        return pid;
    }

    @Override
    public void bind() {
        synchronized (this) {
            if (bound) {
                return;
            }
            bound = true;
        }
        // bindService is called outside the lock; because bound is already true, a pending or
        // failed bind isn't tried again until resetConnection clears the flag.
        Intent intent = new Intent(context, ApptimizeService.class);
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    private void ensureBound() throws InterruptedException {
        bind();
        // Blocks with no timeout until registerPid counts the latch down; if that never happens,
        // the caller waits until interrupted.
        connectedLatch.await();
    }

    /**
     * Drops the dead Messenger and installs a fresh latch, so the next ensureBound binds again and
     * waits for a new registration.
     */
    public void resetConnection() {
        remote = null;
        connectedLatch = new CountDownLatch(1);
        synchronized (this) {
            bound = false;
        }
    }

    final void registerPid() {
        Bundle bundle = new Bundle();
        bundle.putInt(_gs(1), pid);
        Message msg = Message.obtain();
        // replyTo gives the service a Messenger on which to answer this process.
        msg.what = 2;
        msg.replyTo = replyMessenger;
        msg.setData(bundle);
        // only a TransactionTooLargeException is retried, at most three attempts in all
        boolean retry = true;
        // Trace: a TransactionTooLargeException at i=0 sleeps 30 ms and tries again at i=1 and
        // i=2; a third such failure also sleeps and then ends the loop with the message unsent,
        // after about 90 ms of pauses.
        for (int i = 0; retry && i < 3; i++) {
            retry = false;
            try {
                remote.send(msg);
            } catch (RemoteException e) {
                if (TransactionTooLargeException.class.isAssignableFrom(e.getClass())) {
                    retry = true;
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e_) {

                    }
                } else {
                    Logger.logException(TAG, _gs(0), e);
                }
            }
            if (CounterHolder.flag != 0) {
                break;
            }
        }
        // The latch is counted down whether or not the send succeeded, so threads blocked in
        // ensureBound are released either way.
        connectedLatch.countDown();
    }

    final void onReady() {
    }

    final void sendMessage(Message message) {
        // only a TransactionTooLargeException is retried, at most three attempts in all
        boolean retry = true;
        for (int i = 0; retry && i < 3; i++) {
            retry = false;
            try {
                // ensureBound runs inside the loop, so a retry after TransactionTooLargeException
                // checks the binding again before sending.
                ensureBound();
                remote.send(message);
            } catch (DeadObjectException e) {
                // retry stays false here, so this message isn't resent; the next call to
                // sendMessage binds again through ensureBound.
                resetConnection();
            } catch (RemoteException e) {
                if (TransactionTooLargeException.class.isAssignableFrom(e.getClass())) {
                    retry = true;
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e_) {

                    }
                } else {
                    Logger.logException(TAG, _gs(2), e);
                }
            } catch (InterruptedException e) {
                // Interrupted while waiting for the connection: the exception is logged and the
                // message isn't sent.
                Logger.logException(TAG, _gs(3), e);
            }
            if (CounterHolder.flag != 0) {
                break;
            }
        }
    }

    @Override
    public void recordEvent(String uid, String eventId, long checksum, Object[] args) {
        Codec.sanitize(args);
        Bundle bundle = new Bundle();
        bundle.putString(_gs(20), uid);
        bundle.putString(_gs(21), eventId);
        bundle.putLong(_gs(17), checksum);
        bundle.putInt(_gs(18), pid);
        bundle.putSerializable(_gs(19), args);
        Message msg = Message.obtain();
        msg.what = 1;
        msg.setData(bundle);
        // When the manager handles records in this process, the message goes to it directly and
        // isn't queued for the service.
        if (manager.isLocal()) {
            manager.handleEvent(msg);
            if (CounterHolder.flag == 0) return;
        }
        // The message is queued rather than sent here, so the caller doesn't wait in ensureBound.
        executor.submit(new DispatchMessageTask(this, msg));
    }

    @Override
    public void recordVariable(String uid, String varName, long checksum, Object[] args) {
        Codec.sanitize(args);
        Bundle bundle = new Bundle();
        bundle.putString(_gs(10), uid);
        bundle.putString(_gs(9), varName);
        bundle.putLong(_gs(7), checksum);
        bundle.putInt(_gs(8), pid);
        bundle.putSerializable(_gs(6), args);
        Message msg = Message.obtain();
        // Parallel to recordEvent: the bundle carries the same five values under different key
        // indices.
        msg.what = 3;
        msg.setData(bundle);
        if (manager.isLocal()) {
            manager.handleVariable(msg);
            if (CounterHolder.flag == 0) return;
        }
        executor.submit(new DispatchMessageTask(this, msg));
    }

    @Override
    public void setListener(LifecycleListener listener) {
        this.listener = listener;
    }

    @Override
    public void requestSync() {
        Message msg = Message.obtain();
        msg.what = 4;
        // arg1 carries the pid and replyTo the reply Messenger, so the service can tell which
        // process asked.
        msg.arg1 = android.os.Process.myPid();
        msg.replyTo = replyMessenger;
        executor.submit(new DispatchMessageTask(this, msg));
    }

    @Override
    public void flush() {
        Message msg = Message.obtain();
        // Unlike requestSync, flush attaches no reply Messenger.
        msg.what = 5;
        msg.arg1 = android.os.Process.myPid();
        executor.submit(new DispatchMessageTask(this, msg));
    }

    @Override
    public void stop() {
        if (flushed) return;
        flushed = true;
        Message msg = Message.obtain();
        msg.what = 6;
        executor.submit(new DispatchMessageTask(this, msg));
    }

    /**
     * Takes an id and a checksum from the message and compares the checksum with the grouping's
     * freshly reloaded TimestampStore, then schedules or clears a delayed follow-up task for that
     * id.
     */
    final void scheduleUpdate(Message msg) {
        Bundle bundle = msg.getData();
        String id = bundle.getString(_gs(4));
        long checksum = bundle.getLong(_gs(5));
        ExperimentGrouping grouping = manager.getGrouping(id);
        TimestampStore timestampStore = grouping.getTimestampStore();

        // The store's monitor keeps the reload, the checksum read and the bookkeeping in
        // pendingFutures together for this grouping.
        synchronized (timestampStore) {
            timestampStore.reload();
            long localChecksum = timestampStore.getChecksum();
            // Example: the message holds 42 and the store holds 40, so any pending task for the id
            // is cancelled and DelayedChecksumTask(42, 40) runs after 2000 ms; each further
            // mismatch within that time replaces the pending task, and a later matching message
            // cancels and removes it.
            if (checksum != localChecksum) {
                Future future = pendingFutures.get(id);
                if (future != null) {
                    // cancel(false) lets a task that is already running finish; only a task still
                    // waiting is stopped.
                    future.cancel(false);
                }
                pendingFutures.put(id, ExecutorHolder.scheduler.schedule(new DelayedChecksumTask(this, id, checksum, localChecksum), 2000, TimeUnit.MILLISECONDS));
                if (CounterHolder.flag == 0) {
                    return;
                }
            }
            Future future = pendingFutures.get(id);
            if (future != null) {
                future.cancel(false);
                pendingFutures.remove(id);
            }
        }
    }

    /**
     * Recomputes the checksum locally from the variable name and args that the service reported.
     * When the two checksums differ, it logs the details and dispatches a ChecksumMismatchTask as
     * event type D; the one name in _gs(12) is exempt.
     */
    void verifyResult(Message msg) {
        Bundle bundle = msg.getData();
        String uid = bundle.getString(_gs(14));
        String varName = bundle.getString(_gs(13));
        long serviceChecksum = bundle.getLong(_gs(15));
        Object[] args = (Object[]) bundle.getSerializable(_gs(16));

        long checksum = manager.getGrouping(uid).computeChecksum(varName, args);
        // The checksums are compared first, so varName.equals runs only on a mismatch, and a null
        // varName throws only then.
        if (serviceChecksum != checksum && !varName.equals(_gs(12))) {
            Logger.log(TAG, String.format(_gs(11), varName, uid, Arrays.toString(args), serviceChecksum, checksum));
            dispatcher.dispatch(EventType.D,
                    new ChecksumMismatchTask(this, uid, varName, args, serviceChecksum, checksum));
        }
    }

    /**
     * Lookup table for _gs; each of its 22 entries is used in this class, as a bundle key, a log
     * message or a format string.
     */
    private static final String[] strings;
    // strings are kept XOR-encoded and decoded once when the class loads
    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "",
        };
        strings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0: key = 107; break;
                    case 1: key = 81; break;
                    case 2: key = 76; break;
                    case 3: key = 61; break;
                    default: key = 98; break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            strings[n] = new String(chars).intern();
        }
    }
    static String _gs(int i) {
        return strings[i];
    }
}
