// Stand-in for AndroidX core's ServiceCompat.startForeground, as RecordingForegroundService calls it (Google's Maven repository is unreachable here).
package compat;

import android.app.Notification;
import android.app.Service;

public class ForegroundServiceCompat {
    /** RecordingForegroundService's notification id. */
    private static final int NOTIFICATION_ID = 10021;

    public static void startForeground(Service service, Notification notification) {
        V.ForegroundServiceCompat.start(service, NOTIFICATION_ID, notification);
    }
}
