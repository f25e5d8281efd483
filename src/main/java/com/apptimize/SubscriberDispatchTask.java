package com.apptimize;

// Lets each subscriber take a config's loaded resources in turn, then runs the task after.
class SubscriberDispatchTask extends BaseTask {
    final SubscriberList<Subscriber> subscribers;
    final BaseTask after;
    final BaseEvent data;

    SubscriberDispatchTask(SubscriberList<Subscriber> subscribers, BaseTask after, BaseEvent data) {
        this.subscribers = subscribers;
        this.after = after;
        this.data = data;
    }

    @Override
    public void run() {
        if (subscribers.isEmpty()) {
            after.run();
        } else {
            subscribers.head().loadBitmaps(data, new SubscriberDispatchTask(subscribers.tail(), after, data));
        }
    }
}
