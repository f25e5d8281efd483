/*
 * When run, authorizes on the LooperHost first and then applies the given whitelist set.
 */
package com.apptimize;

import java.util.Set;

class WhitelistTask extends BaseTask {
    final Set whitelists;
    final LooperHost parent;

    WhitelistTask(LooperHost parent, Set whitelists) {
        super();
        this.parent = parent;
        this.whitelists = whitelists;
    }

    @Override
    public void run() {
        parent.authorize();
        parent.applyWhitelist(whitelists);
    }
}
