// Stand-in for AndroidX core's NotificationCompat.Builder (Google's Maven repository is unreachable here).
package notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;

import androidx.core.graphics.drawable.IconCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Callers fill the fields (and {@link #notification} for when, icon, ticker, defaults and flags);
 * {@link #build()} makes the Notification through android.app.Notification.Builder.
 */
public class NotificationBuilderCompat {
    private static final int TEXT_LIMIT = 5 * 1024;

    public final Context context;
    public final String channelId;
    public final Notification notification = new Notification();
    /**
     * Assigned directly, so titles and texts reach build untruncated; NotificationCompat's setters
     * cut them to 5 * 1024 characters.
     */
    public CharSequence contentTitle;
    public CharSequence contentText;
    public PendingIntent contentIntent;
    public Icon smallIcon;
    public IconCompat largeIcon;
    public boolean showWhen = true;
    public boolean usesChronometer;
    public boolean silent;
    public int priority;
    public String category;
    public int visibility;
    public int color;
    public int foregroundServiceBehavior;
    public long timeoutAfterMs;
    public String shortCriticalText;
    public Bundle extras;
    private final List<Notification.Action> actions = new ArrayList<>();

    public NotificationBuilderCompat(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
        notification.when = System.currentTimeMillis();
    }

    public static CharSequence limitCharSequenceLength(CharSequence cs) {
        if (cs != null && cs.length() > TEXT_LIMIT) {
            return cs.subSequence(0, TEXT_LIMIT);
        }
        return cs;
    }

    public void setFlag(int mask, boolean value) {
        if (value) {
            notification.flags |= mask;
        } else {
            notification.flags &= ~mask;
        }
    }

    public Bundle getExtras() {
        if (extras == null) {
            extras = new Bundle();
        }
        return extras;
    }

    public NotificationBuilderCompat addAction(int icon, CharSequence title, PendingIntent intent) {
        actions.add(new Notification.Action.Builder(Icon.createWithResource(context, icon),
                limitCharSequenceLength(title), intent).build());
        return this;
    }

    public Notification build() {
        Notification n = notification;
        // Nothing here adapts below API 26, where this Notification.Builder constructor and
        // setTimeoutAfter are missing; NotificationCompat.Builder picks older calls there.
        Notification.Builder b = new Notification.Builder(context, channelId)
                .setWhen(n.when)
                .setShowWhen(showWhen)
                .setUsesChronometer(usesChronometer)
                .setSmallIcon(n.icon, n.iconLevel)
                .setTicker(n.tickerText)
                .setLights(n.ledARGB, n.ledOnMS, n.ledOffMS)
                .setOngoing((n.flags & Notification.FLAG_ONGOING_EVENT) != 0)
                .setOnlyAlertOnce((n.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
                .setAutoCancel((n.flags & Notification.FLAG_AUTO_CANCEL) != 0)
                .setDefaults(n.defaults)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(contentIntent)
                .setPriority(priority)
                .setCategory(category)
                .setColor(color)
                .setVisibility(visibility)
                .setTimeoutAfter(timeoutAfterMs);
        if (smallIcon != null) {
            b.setSmallIcon(smallIcon);
        }
        if (largeIcon != null) {
            b.setLargeIcon(largeIcon.toIcon(context));
        }
        // Below API 31, silent and foregroundServiceBehavior have no effect here;
        // NotificationCompat emulates silence there by dropping sound and vibration.
        if (Build.VERSION.SDK_INT >= 31) {
            b.setSilent(silent);
            b.setForegroundServiceBehavior(foregroundServiceBehavior);
        }
        for (Notification.Action action : actions) {
            b.addAction(action);
        }
        if (shortCriticalText != null) {
            // Where the platform keeps Notification.Builder#setShortCriticalText (API 36).
            getExtras().putString("android.shortCriticalText", shortCriticalText);
        }
        if (extras != null) {
            b.addExtras(extras);
        }
        return b.build();
    }
}
