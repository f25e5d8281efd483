/*
 * At construction, decides whether this process's guard is active and records a reason text for
 * that decision. Without debug features or a paused start it reads nothing and stays inactive;
 * below KitKat it becomes active at once. Otherwise it resolves the process name, loads two run
 * records, reads and deletes a per-process cache file, and tests several conditions that set the
 * reason and record the id from DeviceListId in a saved list. Two saved id lists then set blocked
 * and active. Afterward, applyConfig can activate the guard from a server config, log prefixes
 * messages only while active, and sendPending reports the findings.
 */
package com.apptimize;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProcessGuard
{
    /**
     * Filled once when the class loads; every text this class logs, stores or uses as a key is
     * read from this table by index.
     */
    private static final String[] STRINGS;
    private static final String TAG = ProcessGuard.class.getSimpleName();

    static {
        // Strings are stored XOR-encoded with a repeating five-value key
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", ""
        };
        STRINGS = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            // Each character is XORed with one of five values chosen by its position modulo 5, so
            // position 7 uses the value for position 2; the result is interned.
            for (int pos = 0; pos < chars.length; pos++) {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 82;
                        break;
                    case 1:
                        key = 75;
                        break;
                    case 2:
                        key = 40;
                        break;
                    case 3:
                        key = 124;
                        break;
                    default:
                        key = 6;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
            }
            STRINGS[index] = new String(chars).intern();
        }
    }

    private final boolean debug;
    /**
     * Set only on the full construction path; false after either early return.
     */
    private final boolean blocked;
    /**
     * Null after either early return, so readCache, writeCache and clearCache need the full
     * construction path.
     */
    private final File cacheFile;

    private final Context appContext;
    /**
     * Empty unless the start was paused and this pid was found among the running processes; an
     * empty name selects the default file and key names.
     */
    private String processName = "";

    /**
     * Reported by sendPending and then cleared, so each instance reports it at most once.
     */
    RunRecord latestConfig = null;
    RunRecord fallbackConfig = null;

    /**
     * The reason for acting. Non-null means the device id was recorded; the reason is reported and
     * added to log prefixes.
     */
    private String storedValue = null;
    /**
     * Read and written under this object's lock in isActive, setActive and applyConfig.
     */
    private boolean active = false;
    /**
     * True when the device id is in the server-disabled list, either from earlier runs or from
     * applyConfig.
     */
    private boolean serverDisabled = false;

    public ProcessGuard(Context context, GuardHost host, boolean startedPaused, boolean enableDebugFeatures) {
        this.appContext = context.getApplicationContext();
        this.debug = enableDebugFeatures;

        // Enabled by default
        if (!debug && !startedPaused)
        {
            cacheFile = null;
            blocked = false;
            storedValue = null;
            serverDisabled = false;
            active = false;
            return;
        }

        // Requires KitKat or above
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
            // turnOffByGuard runs here with a fixed reason text, and the guard is active from the
            // start.
            cacheFile = null;
            blocked = false;
            storedValue = null;
            serverDisabled = false;
            active = true;
            Apptimize.turnOffByGuard(STRINGS[21]);
            return;
        }

        // Find out which process to deal with
        if (startedPaused)
        {
            // Any failure, such as a null process list, leaves processName empty, so the default
            // names apply.
            try {
                int pid = android.os.Process.myPid();
                ActivityManager manager = (ActivityManager) context.getSystemService(STRINGS[20]);
                for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses())
                {
                    if (processInfo.pid == pid)
                    {
                        processName = processInfo.processName;
                        break;
                    }
                }
            } catch (Exception e) {
                // Keep the default process name
            }
        }

        // Check for a new config
        latestConfig = RunRecords.take(context, host, getConfigKey());
        if (latestConfig != null) {
            Logger.debug(TAG, STRINGS[11] + latestConfig.getDate().getTime() + " " + latestConfig.getDate() + STRINGS[12] + latestConfig.getText());
        }
        fallbackConfig = RunRecords.read(context, host, getFallbackKey());
        if (fallbackConfig != null) {
            Logger.debug(TAG, STRINGS[17] + fallbackConfig.getDate().getTime() + " " + fallbackConfig.getDate());
        }

        // Check for a valid config
        StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskReads();
        // Disk reads are allowed only while the cache path is built and read; the earlier policy
        // is restored even if reading throws.
        try {
            cacheFile = new File(context.getCacheDir(), getCacheFileName());
            storedValue = readCache();
        } finally {
            StrictMode.setThreadPolicy(threadPolicy);
        }

        // A cache file left over is consumed: its text becomes the reason, the device id is
        // recorded, and the file is deleted so the next start will not read it again.
        if (storedValue != null)
        {
            recordDevice();
            cacheFile.delete();
        }

        if (latestConfig != null && latestConfig.getText() != null && latestConfig.getText().length() > 0)
        {
            // The new record's text is split, and its first part is compared with a fixed marker.
            // A match records the device with a fixed reason and replaces any reason taken from
            // the cache.
            String[] parts = latestConfig.getText().split("");

            if (parts.length > 0 && parts[0].equals(STRINGS[22]))
            {
                storedValue = STRINGS[14];
                recordDevice();
            }
        }

        // Without a stored value, flag a config saved less than a minute after the fallback config
        if (storedValue == null && latestConfig != null
                && fallbackConfig != null
                && latestConfig.getDate().getTime() < fallbackConfig.getDate().getTime() + 60000)
        {
            // For example, with the fallback saved at 1,000,000 ms, a new record saved at
            // 1,030,000 is below 1,060,000 and is flagged, while one saved at 1,060,000 is not.
            storedValue = STRINGS[19];
            recordDevice();
        }

        // Load others
        final Set<String> blockedSet = loadStringSet(STRINGS[15]);
        // Blocked when the id is in one saved list; guard preferences are read again on each
        // construction.
        blocked = blockedSet.contains(DeviceListId.get());
        Logger.debug(TAG, STRINGS[18] + blocked + STRINGS[16] + blockedSet);

        // Default value is the same from previous executions
        final Set<String> activeSet = loadStringSet(STRINGS[13]);
        serverDisabled = activeSet.contains(DeviceListId.get());
        // Membership here activates the guard without calling turnOffByGuard; applyConfig calls
        // that only when active changes from false to true.
        active = serverDisabled;
    }

    /**
     * Returns the first token of the file, read with a fixed charset and delimiter, or null when
     * the file is missing or reading throws; the scanner is closed either way.
     */
    public String readCache() {
        if (!cacheFile.exists())
        {
            return null;
        }

        Scanner scanner = null;
        String s = null;
        try {
            scanner = new Scanner(cacheFile, STRINGS[38]);
            s = scanner.useDelimiter(STRINGS[40]).next();
        } catch (Exception e)
        {
            Logger.debug(TAG, STRINGS[39] + DeviceListId.describe(e));
        } finally {
            if (scanner != null)
            {
                scanner.close();
            }
        }
        return s;
    }

    /**
     * Logs the current reason, reads one saved id list, adds the id from DeviceListId and saves
     * the set as a JSON array; the set drops a repeated id.
     */
    private void recordDevice() {
        String id = DeviceListId.get();
        Logger.info(TAG, STRINGS[33] + storedValue);

        // Add this device's id to the stored list
        Set<String> list = loadStringSet(STRINGS[35]);
        list.add(id);
        saveToStorage(STRINGS[34], new JSONArray(list).toString());
    }

    /**
     * Saves one id list from the config, and an absent array saves an empty list that replaces the
     * stored one. The activation check sits in finally, so it still runs if saving throws. It
     * activates the guard when the id is in a second config list. turnOffByGuard runs outside the
     * lock and only on a change from inactive to active, so repeated configs trigger it once.
     */
    public void applyConfig(JSONObject config )
    {
        Set<String> activeList = parseStringSet(config, STRINGS[28]);

        try {
            Set<String> disabledList = parseStringSet(config, STRINGS[26]);
            saveToStorage(STRINGS[27], new JSONArray(disabledList).toString());

        } finally {
            if (activeList.contains(DeviceListId.get())) {
                boolean changed = false;
                synchronized (this)
                {
                    if (!this.active) {
                        changed = true;
                    }
                    this.active = true;
                    this.serverDisabled = true;
                }
                if (changed)
                {
                    Apptimize.turnOffByGuard();
                }
            }
        }
    }

    // Internal File Names
    private String getCacheFileName() {
        // An empty process name picks the default cache name; otherwise the process name is
        // inserted so processes do not share one file. Both forms end in the device id.
        return processName.equals("") ?
                STRINGS[0] + DeviceListId.get() :
                STRINGS[1] + processName + "" + DeviceListId.get();
    }
    private String getConfigKey() {
        // Record keys follow the same rule but carry no device id.
        return processName.equals("") ?
                STRINGS[30] : STRINGS[29] + processName;
    }
    private String getFallbackKey() {
        return processName.equals("") ?
                STRINGS[25] : STRINGS[24] + processName;
    }

    public synchronized boolean isActive () {
        return active;
    }

    private String getSettingsFileName() {
        return STRINGS[31];
    }
    public String getConfigPath (Context context) {
        // Depends on processName, which is fixed during construction.
        return RunRecords.getFile(context, getConfigKey()).getAbsolutePath();
    }
    public String getSettingsPath (Context context) {
        // A static flag chooses the folder: the device-protected files directory or the run-record
        // folder.
        return (GuardSettingsLocation.DEVICE_PROTECTED ? new File(ProtectedStorage.getFilesDir(context), getSettingsFileName()) : RunRecords.getFile(context, getSettingsFileName())).getAbsolutePath();
    }

    public synchronized void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Writes nothing and returns false while inactive. The prefix is picked in priority order:
     * server-disabled with the id, then debug, then the default. The reason is appended when
     * present. A level outside the five listed writes nothing but still returns true.
     */
    public boolean log(ApptimizeOptions.LogLevel level, String filename, String message) {
        if (!isActive())
        {
            return false;
        }

        String prefix = "";
        if (serverDisabled)
        {
            prefix = STRINGS[2] + DeviceListId.get() + STRINGS[7];
        } else if (debug)
        {
            prefix = STRINGS[4];
        } else {
            prefix = STRINGS[6];
        }

        String identifier = "";
        if (storedValue != null)
        {
            identifier = STRINGS[5] + storedValue + "";
        }

        final String messageWithPrefix = prefix + identifier + STRINGS[3] + message;

        switch (level)
        {
            case VERBOSE:
                Logger.verbose(filename, messageWithPrefix);
                break;
            case DEBUG:
                Logger.debug(filename, messageWithPrefix);
                break;
            case INFO:
                Logger.info(filename, messageWithPrefix);
                break;
            case WARNING:
                Logger.warn(filename, messageWithPrefix);
                break;
            case ERROR:
                Logger.error(filename, messageWithPrefix);
                break;
        }
        return true;
    }

    /**
     * Replaces the file's contents with the text in a fixed charset. Returns false on an IO
     * failure, including one while closing, and restores the thread policy either way.
     */
    public synchronized boolean writeCache(String  val)
    {
        StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskWrites();
        try {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(cacheFile);
                byte[] data = val.getBytes(STRINGS[23]);
                fos.write(data, 0, data.length);
                fos.flush();
            } catch (IOException e) {
                return false;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        return false;
                    }
                }
            }
        } finally {
            StrictMode.setThreadPolicy(threadPolicy);
        }

        return true;
    }

    /**
     * A failed delete is ignored; the earlier thread policy is restored.
     */
    public synchronized void clearCache()
    {
        StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskWrites();
        try {
            cacheFile.delete();
        } finally {
            StrictMode.setThreadPolicy(threadPolicy);
        }
    }

    /**
     * Both flags must be false, so a blocked device stays disabled even while the guard is
     * inactive.
     */
    public synchronized boolean isEnabled() {
        return !blocked && !active;
    }

    /**
     * A missing key gives an empty set. A malformed array is logged, and any entries read before
     * the error are kept.
     */
    private synchronized Set<String> loadStringSet(String name) {
        Set<String> set = new HashSet<String>();
        String values = GuardPreferences.getInstance().getString(this.appContext, name, null);

        if (values != null) {
            try {
                JSONArray array = new JSONArray(values);

                for (int i = 0; i < array.length(); i++)
                {
                    set.add(array.getString(i));
                }
            } catch (JSONException e) {
                Logger.error(TAG, STRINGS[41], e);
            }
        }
        return set;
    }

    private synchronized void saveToStorage(String key, String value)
    {
        GuardPreferences.getInstance().putString(appContext, key, value);
    }

    /**
     * A missing or non-array value gives an empty set; an entry that getString rejects is logged
     * and skipped, and the rest are still read.
     */
    private static Set<String> parseStringSet(JSONObject jsonObject, String arrayName)
    {
        Set<String> set = new HashSet<String>();

        JSONArray array = jsonObject.optJSONArray(arrayName);
        if (array != null)
        {
            for (int i = 0; i < array.length(); i++) {
                try {
                    set.add(array.getString(i));
                } catch (JSONException e) {
                    Logger.error(TAG, STRINGS[32], e);
                }
            }
        }
        return set;
    }

    /**
     * Reports the loaded config and the stored value as events
     */
    public void sendPending(GuardHost host)
    {
        // The record is reported once, with its text only when that text is non-empty, and then
        // dropped. A non-empty reason is reported on every call; without one, a blocked device
        // reports the same event with no data.
        if (latestConfig != null)
        {
            Map<String, Object> map = new HashMap<String, Object>();
            if (latestConfig.getText() != null && latestConfig.getText().length() > 0)
            {
                map.put(STRINGS[37], latestConfig.getText());
            }
            host.getReporter().report(GuardEvent.m, map);
            latestConfig = null;
        }

        if (storedValue != null && storedValue.length() != 0)
        {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(STRINGS[36], storedValue);
            host.getReporter().report(GuardEvent.C, map);
        }
        else if (blocked)
        {
            host.getReporter().report(GuardEvent.C);
        }
    }

    /**
     * Takes every file in the run-record folder whose name starts with one of three fixed
     * prefixes; a missing or unreadable folder gives null, and then nothing happens.
     */
    public static void cleanupOldFiles(Context context, GuardHost host) {
        File[] files = RunRecords.getFolder(context).listFiles();

        if (files != null && files.length > 0)
        {

            for (File file : files)
            {
                if (file.getName().startsWith(STRINGS[8])
                        || file.getName().startsWith(STRINGS[9])
                        || file.getName().startsWith(STRINGS[10]))
                {
                    RunRecords.take(context, host, file.getName());
                }
            }
        }
    }
}
