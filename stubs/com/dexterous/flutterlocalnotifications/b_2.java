// Stand-in for outlined one-line NotificationManager / NotificationChannel calls shipped in a library's package (outside code that can't be had here).
package com.dexterous.flutterlocalnotifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;

/**
 * Each letter is one platform call. The ids are RecordingLiveNotification.CHANNEL_ID (live
 * recording notice) and RecordingPresenceService's BANNER_CHANNEL_ID (interruption banner); the
 * dropped ones are channel ids the app no longer uses.
 */
public final class b_2 {
    private static final String LIVE_CHANNEL_ID = "memo_recording_live";
    private static final String BANNER_CHANNEL_ID = "memo_listening_interrupted_alert";

    private b_2() {
    }

    /** Looks the live recording channel up. */
    public static NotificationChannel b(NotificationManager manager) {
        return manager.getNotificationChannel(LIVE_CHANNEL_ID);
    }

    /** Looks the banner channel up. */
    public static NotificationChannel u(NotificationManager manager) {
        return manager.getNotificationChannel(BANNER_CHANNEL_ID);
    }

    /** Makes the live recording channel; its sound is turned off by l. */
    public static NotificationChannel c(CharSequence name) {
        return new NotificationChannel(LIVE_CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
    }

    /** Makes the banner channel, which pops up as a heads-up notice. */
    public static NotificationChannel v(CharSequence name) {
        return new NotificationChannel(BANNER_CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH);
    }

    /** Shows the channel's notices in full on the lock screen. */
    public static void w(NotificationChannel channel) {
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
    }

    public static void l(NotificationChannel channel) {
        channel.setSound(null, null);
    }

    public static void z(NotificationChannel channel) {
        channel.enableVibration(false);
    }

    public static void B(NotificationChannel channel) {
        channel.setShowBadge(false);
    }

    public static void D(NotificationChannel channel) {
        channel.enableVibration(true);
    }

    /** Drops an earlier recording channel. */
    public static void o(NotificationManager manager) {
        manager.deleteNotificationChannel("memo_recording");
    }

    /** Drops an earlier recording channel. */
    public static void x(NotificationManager manager) {
        manager.deleteNotificationChannel("memo_recording_fgs");
    }

    /** Drops an earlier live recording channel. */
    public static void A(NotificationManager manager) {
        manager.deleteNotificationChannel("memo_recording_live_v1");
    }

    /** Drops the earlier interruption channel. */
    public static void C(NotificationManager manager) {
        manager.deleteNotificationChannel("memo_listening_interrupted");
    }
}
