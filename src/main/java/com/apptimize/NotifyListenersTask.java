/*
 * Calls execute on each Task held by the holder's owner, in iteration order. When Flags.flagValue
 * is nonzero at the start of run, only the first task is executed.
 */
package com.apptimize;

import java.util.Iterator;

class NotifyListenersTask extends BaseTask {
    final NotifierHolder holder;

    NotifyListenersTask(NotifierHolder notifierHolder) {
        holder = notifierHolder;
    }

    @Override
    public void run() {
        int flag = Flags.flagValue;
        Iterator iterator = holder.owner.tasks.iterator();
        while (iterator.hasNext()) {
            Task task;
            task = (Task) iterator.next();
            task.execute();
            if (flag != 0) {
                break;
            }
        }
    }
}
