// Stand-in for an outlined platform-API helper shipped in a library's package (outside code that can't be had here).
package com.dexterous.flutterlocalnotifications;

public final class a_2 {
    private a_2() {
    }

    /** The outlined API-level check before a NotificationChannel is built; the callers have already checked, so nothing is left to do. */
    public static void k() {
    }
}
