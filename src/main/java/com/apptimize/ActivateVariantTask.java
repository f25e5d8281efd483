/*
 * Carries out a variant activation for a ScheduleActivationTask, reading the variant id from that
 * task. run first passes a verbose message to Apptimize.callGuard, when one is set, and stops if
 * its log call returns true. Otherwise it needs a live Apptimize.instance: without one it logs an
 * error and does nothing. With one it passes the id to the instance's variants().activate.
 */
package com.apptimize;

class ActivateVariantTask extends BaseTask {
    final ScheduleActivationTask outer;
    /**
     * Filled once by the static block. Index 1 is the verbose message given to the guard, and
     * index 0 is the error logged when no instance exists.
     */
    private static final String[] logMessages;

    // the log messages are stored XOR-encoded with a five-character key
    static {
        String[] encoded = {"", ""};
        logMessages = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 47;
                        break;
                    case 1:
                        key = 54;
                        break;
                    case 2:
                        key = 34;
                        break;
                    case 3:
                        key = 111;
                        break;
                    default:
                        key = 104;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            logMessages[index] = new String(chars).intern();
        }
    }

    ActivateVariantTask(ScheduleActivationTask scheduleActivationTask) {
        this.outer = scheduleActivationTask;
    }

    @Override
    public void run() {
        if (Apptimize.callGuard != null && Apptimize.callGuard.log(
                ApptimizeOptions.LogLevel.VERBOSE, Apptimize.TAG,
                logMessages[1])) {
            return;
        }
        if (Apptimize.instance == null) {
            Logger.error(Apptimize.TAG, logMessages[0]);
            return;
        }
        Apptimize.instance.variants().activate(this.outer.variantId);
    }
}
