package com.apptimize;

class JobDelegateTask extends BaseTask {
    final Task rcv;

    JobDelegateTask(Task job) {
        super();
        rcv = job;
    }

    @Override
    public void run() {
        rcv.execute();
    }
}
