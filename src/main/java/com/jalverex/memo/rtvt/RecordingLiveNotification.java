/*
 * Builds the ongoing recording notification and its channel. ensureChannel must run before build
 * so CHANNEL_ID exists on O and later. build turns the interrupted and reconnecting flags into
 * title, body and chip text and sets a chronometer counting up from chronoWhenMs. It also adds a
 * stop action, requests promoted-ongoing display through an extras key, and puts a bitmap of the
 * app icon in the small and large icon slots. On API 36 and later the reflective checks only log
 * whether promotion is allowed or the result qualifies; they change nothing.
 */
package com.jalverex.memo.rtvt;

import notifications.NotificationBuilderCompat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;

import androidx.core.graphics.drawable.IconCompat;

import com.jalverex.memo.R;
import com.jalverex.memo.utils.LogUtils;

/**
 * 录音胶囊通知：前台服务 + ongoing + {@code requestPromotedOngoing}。
 */
final class RecordingLiveNotification {
  private static final String TAG = "RecordingLiveNotice";
  static final String CHANNEL_ID = "memo_recording_live";

  /**
   * Cached for the process and rebuilt only when it is null or has been recycled.
   */
  private static Bitmap appLogoBitmap;

  private static final String EXTRA_REQUEST_PROMOTED_ONGOING = "android.requestPromotedOngoing";


  private RecordingLiveNotification() {
  }

  public static void ensureChannel(Context context) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      return;
    }
    NotificationManager nm = context.getSystemService(NotificationManager.class);
    if (nm == null) {
      return;
    }
    // Removes three other channel ids, so only CHANNEL_ID remains for this notification.
    nm.deleteNotificationChannel("memo_recording");
    nm.deleteNotificationChannel("memo_recording_fgs");
    nm.deleteNotificationChannel("memo_recording_live_v1");
    // Created only when absent, so an existing channel keeps whatever settings the user gave it.
    // The channel is silent, has no vibration or badge, and is visible on the lock screen.
    if (nm.getNotificationChannel(CHANNEL_ID) == null) {
      NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
          context.getString(R.string.record_notification_channel), NotificationManager.IMPORTANCE_DEFAULT);
      channel.setDescription(context.getString(R.string.record_notification_text));
      channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
      channel.setSound(null, null);
      channel.enableVibration(false);
      channel.setShowBadge(false);
      nm.createNotificationChannel(channel);
    }
    if (Build.VERSION.SDK_INT >= 36) {
      if (!api36(nm, "canPostPromotedNotifications")) {
        LogUtils.i(TAG, "promoted live updates disabled for this app");
      }
    }
  }

  public static Notification build(
      Context context,
      PendingIntent openIntent,
      PendingIntent stopIntent,
      boolean interrupted,
      boolean reconnecting,
      long chronoWhenMs) {
    // interrupted takes precedence over reconnecting. Example: interrupted false and reconnecting
    // true gives the recording title, the reconnecting body and the recording title as chip.
    String title = interrupted
        ? context.getString(R.string.listening_interrupted_title)
        : context.getString(R.string.record_notification_title);
    String body = interrupted
        ? context.getString(R.string.listening_interrupted_text)
        : (reconnecting
        ? context.getString(R.string.record_notification_reconnecting)
        : context.getString(R.string.record_notification_text));
    String chip = interrupted
        ? context.getString(R.string.record_live_chip_interrupted)
        : context.getString(R.string.record_notification_title);
    boolean useChrono = !interrupted;

    // A value of zero or less falls back to now, so the chronometer starts from zero; for example
    // chronoWhenMs 0 gives when equal to the current time.
    long whenMs = chronoWhenMs > 0 ? chronoWhenMs : System.currentTimeMillis();

    NotificationBuilderCompat builder = new NotificationBuilderCompat(context, CHANNEL_ID);
    builder.contentTitle = NotificationBuilderCompat.limitCharSequenceLength(title);
    builder.contentText = NotificationBuilderCompat.limitCharSequenceLength(body);
    // Ongoing keeps the notification from being swiped away, and alert-once keeps re-posts from
    // notifyRecording silent.
    builder.setFlag(Notification.FLAG_ONGOING_EVENT, true);
    builder.setFlag(Notification.FLAG_ONLY_ALERT_ONCE, true);
    builder.silent = true;
    builder.priority = Notification.PRIORITY_DEFAULT;
    builder.category = Notification.CATEGORY_STATUS;
    builder.visibility = Notification.VISIBILITY_PUBLIC;
    builder.foregroundServiceBehavior = Notification.FOREGROUND_SERVICE_IMMEDIATE;
    builder.contentIntent = openIntent;
    builder.color = COLOR_RECORDING;
    builder.getExtras().putBoolean(EXTRA_REQUEST_PROMOTED_ONGOING, true);
    builder.shortCriticalText = chip;
    if (Build.VERSION.SDK_INT < 36) {
      // 36 以下经 extras 写入 shortCriticalText
      builder.getExtras().putString("android.shortCriticalText", chip);
    }
    builder.notification.when = whenMs;
    builder.showWhen = useChrono;
    builder.usesChronometer = useChrono;
    // Counting down is off, so the chronometer counts up from when.
    builder.getExtras().putBoolean(Notification.EXTRA_CHRONOMETER_COUNT_DOWN, false);

    applyLockScreenIcons(context, builder);

    // The promoted key is written again through builder.extras, creating that bundle when it is
    // null.
    Bundle promoted = new Bundle();
    promoted.putBoolean(EXTRA_REQUEST_PROMOTED_ONGOING, true);
    Bundle extras = builder.extras;
    if (extras == null) {
      builder.extras = new Bundle(promoted);
    } else {
      extras.putAll(promoted);
    }

    if (stopIntent != null) {
      builder.addAction(R.drawable.ic_login_close,
          context.getString(R.string.record_notification_stop), stopIntent);
    }

    // Icons are also fixed on the built Notification, after the builder has produced it.
    Notification notification = ensureLockScreenIcons(context, builder.build());
    if (Build.VERSION.SDK_INT >= 36 && !api36(notification, "hasPromotableCharacteristics")) {
      LogUtils.i(TAG, "live notice missing promotable characteristics");
    }
    return notification;
  }

  /** Calls an API 36 boolean method by name; the compile SDK (API 35) does not have it. */
  private static boolean api36(Object target, String method) {
    try {
      return (Boolean) target.getClass().getMethod(method).invoke(target);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Draws the application icon into a square ARGB_8888 bitmap sized to the platform's large-icon
   * width in pixels.
   */
  public static Bitmap appLogo(Context context) {
    if (appLogoBitmap != null && !appLogoBitmap.isRecycled()) {
      return appLogoBitmap;
    }
    Drawable logo = context.getApplicationInfo().loadIcon(context.getPackageManager());
    int drawablePx = context.getResources()
        .getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
    Bitmap bitmap = Bitmap.createBitmap(drawablePx, drawablePx, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    logo.setBounds(0, 0, drawablePx, drawablePx);
    logo.draw(canvas);
    appLogoBitmap = bitmap;
    return bitmap;
  }

  public static void applyLockScreenIcons(Context context, NotificationBuilderCompat builder) {
    Bitmap logo = appLogo(context);
    // The legacy icon field gets the launcher mipmap resource, while smallIcon and largeIcon both
    // use the logo bitmap.
    builder.notification.icon = R.mipmap.ic_launcher;
    builder.smallIcon = IconCompat.createWithBitmap(logo).toIcon(builder.context);
    Icon icon = Icon.createWithBitmap(logo);
    builder.largeIcon = icon == null ? null : IconCompat.createFromIcon(icon);
  }

  /**
   * 建通知后再换上 logo。
   */
  public static Notification ensureLockScreenIcons(Context context, Notification notification) {
    // Mutates and returns the same Notification, setting both the largeIcon field and the
    // EXTRA_LARGE_ICON extra to the cached logo.
    Bitmap logo = appLogo(context);
    notification.largeIcon = logo;
    notification.extras.putParcelable(Notification.EXTRA_LARGE_ICON, logo);
    return notification;
  }

  private static final int COLOR_RECORDING = 0xFF1144A6;

}
