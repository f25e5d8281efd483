/*
 * Calls onNotify on each session listener held by the group's owner, in iteration order. If
 * Flags.flagValue is nonzero when run starts, only the first listener is notified.
 */
package com.apptimize;

import java.util.Iterator;

class ListenerNotifyTask extends BaseTask {
    final ResetNotificationTask group;

    ListenerNotifyTask(ResetNotificationTask listenerGroup) {
        group = listenerGroup;
    }

    @Override
    public void run() {
        int flag = Flags.flagValue;
        Iterator iterator = group.owner.listeners.iterator();

        while (iterator.hasNext()) {
            SessionListener sessionListener = (SessionListener) iterator.next();
            sessionListener.onNotify();
            if (flag != 0) {
                break;
            }

        }
    }
}
