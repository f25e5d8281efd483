/*
 * Passes the new results snapshot, together with the core's hasPendingVersion answer, to each
 * session listener's onResults. The pending answer is re-read for every listener. A nonzero
 * Flags.flagValue limits the loop to the first listener.
 */
package com.apptimize;

import java.util.Iterator;

class ResultsNotifyTask extends BaseTask {
    final ResultsUpdateTask task;

    ResultsNotifyTask(ResultsUpdateTask resultsUpdateTask) {
        task = resultsUpdateTask;
    }

    @Override
    public void run() {
        int flag = Flags.flagValue;
        Iterator iterator = task.core.listeners.iterator();

        while (iterator.hasNext()) {
            SessionListener sessionListener = (SessionListener) iterator.next();
            sessionListener.onResults(task.core.hasPendingVersion(), task.newResultsV3);
            if (flag != 0) {
                break;
            }
        }
    }
}
