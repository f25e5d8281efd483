package com.apptimize;

import android.view.View;

import org.json.JSONException;

// The app set a property the config overrides: keep the app's value as the original.
class PendingOverrideTask extends BaseTask {
    final ViewNode node;
    final Binding binding;
    final View view;

    PendingOverrideTask(ViewNode node, Binding binding, View view) {
        this.node = node;
        this.binding = binding;
        this.view = view;
    }

    @Override
    public void run() {
        try {
            node.overrides.put(binding, binding.getValue(view));
        } catch (JSONException | GuardException e) {
            Logger.warn(ViewNode.TAG, binding.getName(), e);
        }
    }
}
