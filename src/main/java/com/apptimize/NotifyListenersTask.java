package com.apptimize;

import java.util.Iterator;

class NotifyListenersTask extends DebugFlags {
    final NotifierHolder holder;

    NotifyListenersTask(NotifierHolder notifierHolder) {
        holder = notifierHolder;
    }

    @Override
    public void run() {
        int i1 = Flags.flagValue;
        Iterator i2 = holder.owner.tasks.iterator();
        while (i2.hasNext()) {
            Task task;
            task = (Task) i2.next();
            task.execute();
            if (i1 != 0) {
                break;
            }
        }
    }
}
