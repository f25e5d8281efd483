package com.apptimize;

// Lets each subscriber load a config's resources in turn (each may finish later), then runs the task after.
class BatchDispatchTask extends DebugFlags {
    final SubscriberList<Subscriber> subscribers;
    final Settings after;
    final BaseEvent data;

    BatchDispatchTask(SubscriberList<Subscriber> subscribers, Settings after, BaseEvent data) {
        this.subscribers = subscribers;
        this.after = after;
        this.data = data;
    }

    @Override
    public void run() {
        if (subscribers.isEmpty()) {
            after.run();
        } else {
            subscribers.head().load(data, new BatchDispatchTask(subscribers.tail(), after, data));
        }
    }
}
