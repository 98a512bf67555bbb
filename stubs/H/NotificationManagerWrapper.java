// Stand-in for AndroidX core's NotificationManagerCompat (Google's Maven repository is unreachable here).
package H;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public class NotificationManagerWrapper {
    public final NotificationManager notificationManager;

    public NotificationManagerWrapper(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void notify(String tag, int id, Notification notification) {
        notificationManager.notify(tag, id, notification);
    }

    public void cancel(int id, String tag) {
        notificationManager.cancel(tag, id);
    }
}
