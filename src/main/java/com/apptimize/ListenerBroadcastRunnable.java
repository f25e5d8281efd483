/*
 * Task that pushes the config store of the owning ConfigApplyRunnable's tracker to the nodes
 * returned by getAllNodes, in iteration order.
 */
package com.apptimize;

import java.util.Iterator;

class ListenerBroadcastRunnable extends BaseTask {
    final ConfigApplyRunnable owner;

    ListenerBroadcastRunnable(ConfigApplyRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The static flag is read once before the loop; when it is nonzero, only the first node
        // gets the config before the method returns.
        int debugFlag = ViewTreeTracker.debugFlag;
        for (Iterator iterator = this.owner.tracker.getAllNodes().iterator(); iterator.hasNext();) {
            StyleListener node = (StyleListener) iterator.next();
            node.applyConfig(this.owner.tracker.configStore);
            if (debugFlag != 0) {
                return;
            }

        }
    }
}
