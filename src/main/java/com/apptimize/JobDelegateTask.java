package com.apptimize;

class JobDelegateTask extends Settings {
    final Job rcv;

    JobDelegateTask(Job job) {
        super();
        rcv = job;
    }

    @Override
    public void run() {
        rcv.execute();
    }
}
