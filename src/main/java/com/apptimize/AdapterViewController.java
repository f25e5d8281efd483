package com.apptimize;

import android.database.DataSetObserver;

// Refreshes an adapter view's node when its adapter's data change.
class AdapterViewController extends DataSetObserver {
    final AdapterViewHelper helper;
    final AdapterViewNode node;

    AdapterViewController(AdapterViewHelper helper, AdapterViewNode node) {
        this.helper = helper;
        this.node = node;
    }

    @Override
    public void onChanged() {
        helper.uiQueue.post(new AdapterViewRefreshTask(this, node));
    }
}
