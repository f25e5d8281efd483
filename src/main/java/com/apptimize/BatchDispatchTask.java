package com.apptimize;

// Lets each subscriber load a config's resources in turn (each may finish later), then runs the task after.
class BatchDispatchTask extends BaseTask {
    final SubscriberList<Subscriber> subscribers;
    final BaseTask after;
    final BaseEvent data;

    BatchDispatchTask(SubscriberList<Subscriber> subscribers, BaseTask after, BaseEvent data) {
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
