/*
 * Copies the system's record of this app's most recent process exit into a map supplied by the
 * caller. fill reads one ApplicationExitInfo and overwrites the reason, importance, description,
 * status, memory and timestamp keys. Reason and importance are stored as names rather than
 * numbers. getHistoricalProcessExitReasons is called unconditionally, so callers must run this
 * only on API 30+.
 */
package com.jalverex.memo.utils;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * API 30+：系统记录的本应用最近一次进程退出信息。
 */
public final class ProcessExitInfoReader {

    private ProcessExitInfoReader() {
    }

    /** Without a recorded exit the map keeps the defaults ProcessExitTrace put there. */
    public static void fill(Context context, Map<String, Object> map) {
        ActivityManager am = context.getSystemService(ActivityManager.class);
        // The list is newest first, so a limit of 1 gives the latest exit.
        List<ApplicationExitInfo> exits = am.getHistoricalProcessExitReasons(context.getPackageName(), 0, 1);
        if (exits.isEmpty()) return;
        ApplicationExitInfo info = exits.get(0);
        map.put("reason", reasonName(info.getReason()));
        map.put("importance", ProcessExitTrace.importanceName(info.getImportance()));
        // A null description becomes an empty string, so the map never holds null under this key.
        map.put("description", info.getDescription() == null ? "" : info.getDescription());
        map.put("status", info.getStatus());
        // The system reports pss and rss in kilobytes, hence the Kb key names.
        map.put("pssKb", info.getPss());
        map.put("rssKb", info.getRss());
        // getTimestamp is wall-clock milliseconds since the epoch.
        map.put("exitWallMs", info.getTimestamp());
    }

    /**
     * Maps each known REASON_ constant to a camel-case name; for example, REASON_LOW_MEMORY
     * becomes lowMemory.
     */
    private static String reasonName(int reason) {
        switch (reason) {
            case ApplicationExitInfo.REASON_UNKNOWN: return "unknown";
            case ApplicationExitInfo.REASON_EXIT_SELF: return "exitSelf";
            case ApplicationExitInfo.REASON_SIGNALED: return "signaled";
            case ApplicationExitInfo.REASON_LOW_MEMORY: return "lowMemory";
            case ApplicationExitInfo.REASON_CRASH: return "crash";
            case ApplicationExitInfo.REASON_CRASH_NATIVE: return "crashNative";
            case ApplicationExitInfo.REASON_ANR: return "anr";
            case ApplicationExitInfo.REASON_INITIALIZATION_FAILURE: return "initializationFailure";
            case ApplicationExitInfo.REASON_PERMISSION_CHANGE: return "permissionChange";
            case ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE: return "excessiveResourceUsage";
            case ApplicationExitInfo.REASON_USER_REQUESTED: return "userRequested";
            case ApplicationExitInfo.REASON_USER_STOPPED: return "userStopped";
            case ApplicationExitInfo.REASON_DEPENDENCY_DIED: return "dependencyDied";
            case ApplicationExitInfo.REASON_OTHER: return "other";
            case ApplicationExitInfo.REASON_FREEZER: return "freezer";
            case ApplicationExitInfo.REASON_PACKAGE_STATE_CHANGE: return "packageStateChange";
            case ApplicationExitInfo.REASON_PACKAGE_UPDATED: return "packageUpdated";
            // A reason code not in the switch comes out as its decimal number; for example, 99
            // becomes "99".
            default: return String.valueOf(reason);
        }
    }
}
