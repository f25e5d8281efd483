package com.apptimize;

// The one task base; the statics are obfuscation guards and stay 0/false.
public abstract class BaseTask implements Runnable {
    public static boolean toggled;
    public static boolean enabled;
    public static boolean DEBUG;
    public static boolean controlFlag;
    public static boolean flag;
    public static boolean sessionFlag;

    public abstract void run();
}
