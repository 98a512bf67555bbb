/*
 * Keeps a small record of the running process's last known state in its own preferences file, so
 * the next launch can report how the previous process ended. noteAlive, noteTaskRemoved and
 * noteTrim update that record while the app runs. consume reads the record once, adds device facts
 * and the system's exit information, and then resets the record for the new process. Every read
 * and write of the record happens under one lock and is saved with commit, which returns only
 * after the file is written.
 */
package com.jalverex.memo.utils;

import logging.NativeLog;

import android.app.ActivityManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;

import java.util.HashMap;
import java.util.Map;

public final class ProcessExitTrace {
    private static final String PREFS = "process_exit_trace";
    private static final String KEY_BOOT = "boot_count";
    private static final String KEY_ELAPSED = "elapsed_realtime";
    private static final String KEY_ALIVE_WALL = "alive_wall_ms";
    private static final String KEY_RECORDING = "recording";
    private static final String KEY_TASK_REMOVED = "task_removed";
    private static final String KEY_TASK_REMOVED_WALL = "task_removed_wall_ms";
    private static final String KEY_TRIM = "trim_level";
    private static final String KEY_TRIM_WALL = "trim_wall_ms";
    /**
     * Serializes the read-then-write steps on the record within this process; NativeLog writes are
     * done outside the lock.
     */
    private static final Object LOCK = new Object();

    private ProcessExitTrace() {
    }

    public static Map<String, Object> consume(Context context) {
        synchronized (LOCK) {
            SharedPreferences prefs = prefs(context);
            // The elapsed-time key exists only after an earlier write, so its absence marks the
            // first run with this record.
            boolean hadPrevious = prefs.contains(KEY_ELAPSED);
            int previousBoot = prefs.getInt(KEY_BOOT, -1);
            long previousElapsed = prefs.getLong(KEY_ELAPSED, -1L);
            int currentBoot = bootCount(context);
            long currentElapsed = SystemClock.elapsedRealtime();

            HashMap<String, Object> map = new HashMap<>();
            map.put("prior", hadPrevious);
            // bootLabel compares the stored boot count and uptime with the current ones to tell a
            // reboot apart from a restart within the same boot.
            map.put("boot", bootLabel(hadPrevious, previousBoot, currentBoot, previousElapsed, currentElapsed));
            map.put("lastAliveWallMs", prefs.getLong(KEY_ALIVE_WALL, 0L));
            map.put("recording", prefs.getBoolean(KEY_RECORDING, false));
            map.put("taskRemoved", prefs.getBoolean(KEY_TASK_REMOVED, false));
            map.put("taskRemovedWallMs", prefs.getLong(KEY_TASK_REMOVED_WALL, 0L));
            map.put("trim", trimName(prefs.getInt(KEY_TRIM, 0)));
            map.put("trimWallMs", prefs.getLong(KEY_TRIM_WALL, 0L));
            map.put("batteryOpt", batteryOpt(context));
            map.put("manufacturer", Build.MANUFACTURER == null ? "" : Build.MANUFACTURER);
            map.put("model", Build.MODEL == null ? "" : Build.MODEL);

            // Called after the stored fields are read and before they are reset, so the map
            // carries both the old record and the system's exit details.
            fillExitInfo(context, map);

            // Resets the record to describe the new process: current boot count and uptime, not
            // recording, no task removal and no trim level, so the next consume reports only what
            // happens from now on.
            prefs.edit()
                    .putInt(KEY_BOOT, currentBoot)
                    .putLong(KEY_ELAPSED, currentElapsed)
                    .putLong(KEY_ALIVE_WALL, System.currentTimeMillis())
                    .putBoolean(KEY_RECORDING, false)
                    .putBoolean(KEY_TASK_REMOVED, false)
                    .putLong(KEY_TASK_REMOVED_WALL, 0L)
                    .putInt(KEY_TRIM, 0)
                    .putLong(KEY_TRIM_WALL, 0L)
                    .commit();
            return map;
        }
    }

    public static void noteAlive(Context context, boolean recording) {
        synchronized (LOCK) {
            SharedPreferences prefs = prefs(context);
            // A task removal in the last 3000 ms survives this heartbeat: if the task was removed
            // at time T, a heartbeat at T+1200 keeps the flag, while one at T+5000 clears it.
            boolean taskRemovedRecent =
                    prefs.getBoolean(KEY_TASK_REMOVED, false)
                            && System.currentTimeMillis() - prefs.getLong(KEY_TASK_REMOVED_WALL, 0L) < 3000;
            SharedPreferences.Editor editor = prefs.edit()
                    .putInt(KEY_BOOT, bootCount(context))
                    .putLong(KEY_ELAPSED, SystemClock.elapsedRealtime())
                    .putLong(KEY_ALIVE_WALL, System.currentTimeMillis())
                    .putBoolean(KEY_RECORDING, recording);
            // When the removal is recent, the editor leaves both task-removal keys unchanged, so a
            // heartbeat right after removal does not hide it from the next consume.
            if (!taskRemovedRecent) {
                editor.putBoolean(KEY_TASK_REMOVED, false).putLong(KEY_TASK_REMOVED_WALL, 0L);
            }
            editor.commit();
        }
    }

    public static void noteTaskRemoved(Context context) {
        boolean recording;
        synchronized (LOCK) {
            SharedPreferences prefs = prefs(context);
            // The recording flag is read under the lock but logged only after the lock is
            // released.
            recording = prefs.getBoolean(KEY_RECORDING, false);
            // Also refreshes the boot count, uptime and alive time, so the record matches the
            // moment the task was removed.
            prefs.edit()
                    .putBoolean(KEY_TASK_REMOVED, true)
                    .putLong(KEY_TASK_REMOVED_WALL, System.currentTimeMillis())
                    .putInt(KEY_BOOT, bootCount(context))
                    .putLong(KEY_ELAPSED, SystemClock.elapsedRealtime())
                    .putLong(KEY_ALIVE_WALL, System.currentTimeMillis())
                    .commit();
        }
        NativeLog.write("[ProcessExit] taskRemoved recording=" + recording);
    }

    public static void noteTrim(Context context, int level) {
        // Only RUNNING_CRITICAL and levels from MODERATE upward, which include COMPLETE, are
        // recorded; any milder level returns at once.
        if (!isKillPressure(level)) {
            return;
        }
        boolean changed;
        boolean recording;
        synchronized (LOCK) {
            SharedPreferences prefs = prefs(context);
            recording = prefs.getBoolean(KEY_RECORDING, false);
            // The level is compared before it is written, so only a change of level is logged,
            // while the timestamp is updated on every call.
            changed = prefs.getInt(KEY_TRIM, 0) != level;
            prefs.edit()
                    .putInt(KEY_TRIM, level)
                    .putLong(KEY_TRIM_WALL, System.currentTimeMillis())
                    .commit();
        }
        if (changed) {
            NativeLog.write("[ProcessExit] trim=" + trimName(level) + " recording=" + recording);
        }
    }

    private static void fillExitInfo(Context context, Map<String, Object> map) {
        // Every key gets a default value first, so the map has all of them even below Android 11,
        // where only the reason changes to "unsupported".
        map.put("reason", "none");
        map.put("importance", "");
        map.put("description", "");
        map.put("status", 0);
        map.put("pssKb", 0L);
        map.put("rssKb", 0L);
        map.put("exitWallMs", 0L);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            map.put("reason", "unsupported");
            return;
        }
        ProcessExitInfoReader.fill(context, map);
    }

    /**
     * Maps an importance value to the name of the first threshold it does not exceed: 150 is above
     * FOREGROUND_SERVICE but within VISIBLE, so it gives "visible". A value of 0 or less gives an
     * empty string, and a value above CACHED comes back as the number.
     */
    public static String importanceName(int importance) {
        if (importance <= 0) return "";
        if (importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) return "foreground";
        if (importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE) return "foregroundService";
        if (importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) return "visible";
        if (importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE) return "perceptible";
        if (importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE) return "service";
        if (importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED) return "cached";
        return String.valueOf(importance);
    }

    private static String bootLabel(boolean hadPrevious, int previousBoot, int currentBoot,
                                    long previousElapsed, long currentElapsed) {
        if (!hadPrevious) return "unknown";
        // Different boot counts mean a reboot only when both counts could be read; -1 marks a
        // count that could not be read.
        if (previousBoot >= 0 && currentBoot >= 0 && previousBoot != currentBoot) return "reboot";
        // Elapsed realtime starts again at boot, so a current uptime lower than the stored one
        // also means a reboot; for example, 12000 ms now against 900000 ms before.
        if (previousElapsed >= 0 && currentElapsed < previousElapsed) return "reboot";
        return "same";
    }

    private static int bootCount(Context context) {
        // Returns -1 when the setting is not available.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.BOOT_COUNT, -1);
    }

    private static String batteryOpt(Context context) {
        PowerManager pm = context.getSystemService(PowerManager.class);
        // Returns "unknown" when no PowerManager is available; otherwise it reports whether the
        // app is exempt from battery optimizations.
        if (pm == null) return "unknown";
        return pm.isIgnoringBatteryOptimizations(context.getPackageName()) ? "ignored" : "optimized";
    }

    private static boolean isKillPressure(int level) {
        return level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL
                || level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE;
    }

    private static String trimName(int level) {
        switch (level) {
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL:
                return "RUNNING_CRITICAL";
            case ComponentCallbacks2.TRIM_MEMORY_MODERATE:
                return "MODERATE";
            case ComponentCallbacks2.TRIM_MEMORY_COMPLETE:
                return "COMPLETE";
            // 0 is the value consume writes when it resets the record, so "no trim" shows as an
            // empty name.
            case 0:
                return "";
            default:
                return String.valueOf(level);
        }
    }

    private static SharedPreferences prefs(Context context) {
        // Uses the application context so that any given context reaches the same file.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
