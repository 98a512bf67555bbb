// Stand-in for AndroidX core's ServiceCompat.startForeground (Google's Maven repository is unreachable here).
package V;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

public class ForegroundServiceCompat {
    /** Puts the service in the foreground as a microphone service (API 29+; callers check). */
    public static void start(Service service, int id, Notification notification) {
        service.startForeground(id, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
    }
}
