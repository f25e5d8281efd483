/*
 * When run, schedules an ActivateVariantTask that reads this task's variant id.
 */
package com.apptimize;

final class ScheduleActivationTask extends BaseTask {

    final Long variantId;

    ScheduleActivationTask(Long variantId) {
        super();
        this.variantId = variantId;
    }

    @Override
    public void run() {
        TaskRunner.schedule(new ActivateVariantTask(this));
    }
}
