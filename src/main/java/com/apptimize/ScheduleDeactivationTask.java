/*
 * When run, passes itself, with its variant id, to a DeactivateVariantTask scheduled on
 * TaskRunner.
 */
package com.apptimize;

final class ScheduleDeactivationTask extends BaseTask {

    final Long variantId;

    ScheduleDeactivationTask(Long variantId) {
        this.variantId = variantId;
    }

    @Override
    public void run() {
        TaskRunner.schedule(new DeactivateVariantTask(this));
    }
}
