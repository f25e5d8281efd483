/*
 * Carries out a variant deactivation for a ScheduleDeactivationTask, reading the variant id from
 * that task. run first passes a verbose message to Apptimize.callGuard, when one is set, and stops
 * if its log call returns true. Otherwise it needs a live Apptimize.instance: without one it logs
 * an error and does nothing. With one it passes the id to the instance's variants().deactivate.
 */
package com.apptimize;

class DeactivateVariantTask extends BaseTask {
    final ScheduleDeactivationTask outer;
    /**
     * Index 0 is the verbose guard message and index 1 is the missing-instance error, the reverse
     * of the order in the activation task.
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
                        key = 85;
                        break;
                    case 1:
                        key = 31;
                        break;
                    case 2:
                        key = 66;
                        break;
                    case 3:
                        key = 91;
                        break;
                    default:
                        key = 33;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            logMessages[index] = new String(chars).intern();
        }
    }

    DeactivateVariantTask(ScheduleDeactivationTask outer) {
        super();
        this.outer = outer;
    }

    @Override
    public void run() {
        if (Apptimize.callGuard != null
                && Apptimize.callGuard.log(
                ApptimizeOptions.LogLevel.VERBOSE,
                Apptimize.TAG,
                logMessages[0])) {
            return;
        }
        if (Apptimize.instance == null) {
            Logger.error(Apptimize.TAG, logMessages[1]);
            return;
        }
        Apptimize.instance.variants().deactivate(this.outer.variantId);
    }
}
