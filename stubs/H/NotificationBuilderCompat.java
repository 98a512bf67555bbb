// Stand-in for AndroidX core's NotificationCompat.Builder under a second name (Google's Maven repository is unreachable here).
package H;

import android.content.Context;

/** The same builder as notifications.NotificationBuilderCompat, so either can be passed where the other is taken. */
public class NotificationBuilderCompat extends notifications.NotificationBuilderCompat {
    public NotificationBuilderCompat(Context context, String channelId) {
        super(context, channelId);
    }
}
