/*
 * Collects BaseTask instances and runs them in insertion order, with a running flag guarding the
 * start. The constructors store a host, a timer factory, a counter holder and an event sink,
 * creating a new sink when none is given, and register the sink with the factory. start sets the
 * flag and throws if it is already set. runTasks clears the flag and then runs the list, so start
 * can be called again afterwards. addTask and runTasks lock the same list, so an add from another
 * thread waits while a run is in progress.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class TaskQueue
{
    private TaskHost host;
    private TimerFactory registry;
    private CounterHolder scheduler;
    private EventSink sink;
    /**
     * Set by start and cleared at the beginning of runTasks.
     */
    private AtomicBoolean running;
    /**
     * runTasks does not remove entries, so each call walks the list from its first task.
     */
    private List<BaseTask> tasks;
    /**
     * Created with both flags true and exposed only inside the package through getSettings.
     */
    private final LoaderSettings settings = new LoaderSettings(true, true);
    private static final String stateErrorMessage;
    /**
     * Incremented once per construction, and only when BaseTask.DEBUG is set; runTasks reads it.
     */
    public static int instanceCount;

    // Decodes the obfuscated string constant
    static {
        char[] decoded = "".toCharArray();
        int index = 0;
        while (index < decoded.length) {
            int key;
            // Each character is XORed with one of five keys, chosen by its index mod 5.
            switch (index % 5) {
                case 0:
                    key = 49;
                    break;
                case 1:
                    key = 107;
                    break;
                case 2:
                    key = 21;
                    break;
                case 3:
                    key = 112;
                    break;
                default:
                    key = 89;
                    break;
            }
            decoded[index] = (char) (decoded[index] ^ key);
            index++;
        }
        stateErrorMessage = new String(decoded).intern();
    }

    public TaskQueue(final TaskHost host, final TimerFactory registry, final CounterHolder scheduler) {
        this(host, registry, scheduler, null);
    }

    public TaskQueue(final TaskHost host, final TimerFactory registry, final CounterHolder scheduler, final EventSink sink) {
        this.running = new AtomicBoolean(false);
        this.tasks = new ArrayList<BaseTask>();
        this.host = host;
        this.registry = registry;
        this.scheduler = scheduler;
        // A null sink is replaced with a new EventSink, so getSink never returns null.
        this.sink = ((sink != null) ? sink : new EventSink());
        // Registration happens during construction, including for a sink created here as the
        // default.
        this.registry.register(this.sink);
        if (BaseTask.DEBUG) {
            ++TaskQueue.instanceCount;
        }
    }

    public TaskHost getHost() {
        return this.host;
    }

    public TimerFactory getRegistry() {
        return this.registry;
    }

    public CounterHolder getScheduler() {
        return this.scheduler;
    }

    public EventSink getSink() {
        return this.sink;
    }

    LoaderSettings getSettings() {
        return this.settings;
    }

    public void start() {
        if (this.running.get()) {
            // Calling start twice without a runTasks call in between throws IllegalStateException.
            throw new IllegalStateException(TaskQueue.stateErrorMessage);
        }
        this.running.set(true);
    }

    public void runTasks() {
        // Read once before the loop; when nonzero, only the first task runs before the method
        // returns.
        final int count = TaskQueue.instanceCount;
        // The flag is cleared before any task runs, so isRunning reports false during the run and
        // stays false even if a task throws.
        this.running.set(false);
        // The lock is held for the whole run, so addTask calls from other threads block until it
        // ends.
        synchronized (this.tasks) {
            for (final BaseTask task : this.tasks) {
                task.run();
                if (count != 0) {
                    return;
                }
            }
        }
    }

    public boolean isRunning() {
        return this.running.get();
    }

    public void addTask(final BaseTask task) {
        synchronized (this.tasks) {
            this.tasks.add(task);
        }
    }
    
}
