/*
 * Runs a foreground service of microphone type that keeps an ongoing recording notice with a
 * chronometer, holds a partial wake lock and watches the system's active recording configurations.
 * Callers drive it through static helpers that send start, stop and clear-interrupted intents.
 * Static state (the current instance, the baseline and owned session ids, and the armed and
 * emitted flags) is shared between those helpers and the running instance. Recording-config
 * callbacks on the main thread detect another client silencing capture, or this app's own sessions
 * vanishing; either one notifies a listener, switches the notice to its interrupted form and posts
 * a short banner. The call order is noteCaptureBaseline before capture starts, armCaptureWatch
 * after it starts, and disarmCaptureWatch when it ends.
 */
package com.jalverex.memo.rtvt;

import notifications.NotificationBuilderCompat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;

import androidx.core.content.ContextCompat;

import com.jalverex.memo.MainActivity;
import com.jalverex.memo.R;
import com.jalverex.memo.utils.LogUtils;
import com.jalverex.memo.utils.ProcessExitTrace;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RecordingPresenceService extends Service {
    public static final String ACTION_START = "com.jalverex.memo.action.START_RECORDING_PRESENCE";
    public static final String ACTION_STOP = "com.jalverex.memo.action.STOP_RECORDING_PRESENCE";
    public static final String ACTION_CLEAR_INTERRUPTED = "com.jalverex.memo.action.CLEAR_RECORDING_INTERRUPTED";

    private static final String TAG = "RecordingPresence";
    /**
     * The ongoing notice id rotates through BASE plus 0 to 15, which is 10021 to 10036.
     */
    private static final int NOTIFICATION_ID_BASE = 10021;
    private static final int NOTIFICATION_ID_SPAN = 16;
    private static final String BANNER_CHANNEL_ID = "memo_listening_interrupted_alert";
    private static final int BANNER_ID = 71001;
    /**
     * The banner is removed after this delay, both by the notification's own timeout and by the
     * dismissBanner runnable.
     */
    private static final long BANNER_TIMEOUT_MS = 3500L;
    /**
     * A missing owned session must still be missing after this delay before it is reported, so
     * short config churn does not count as a loss.
     */
    private static final long CAPTURE_LOSS_CONFIRM_MS = 500L;

    public interface MicSilenceListener {
        void onMicSilenced(boolean silenced);
        void onCaptureStopped();
    }

    /**
     * Set in onCreate and cleared in onDestroy; the static helpers reach the running instance
     * through this field.
     */
    private static volatile RecordingPresenceService current;
    private static volatile MicSilenceListener micSilenceListener;
    private static boolean captureArmed;
    private static boolean captureLossEmitted;
    /**
     * Client session ids that were already recording before this app began capture; they are never
     * treated as owned.
     */
    private static final Set<Integer> baselineSessionIds = new HashSet<>();
    /**
     * Session ids that appeared after the baseline and are taken to be this app's own capture.
     */
    private static final Set<Integer> ownedSessionIds = new HashSet<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Registered with mainHandler, so handleRecordingConfigs runs on the main thread, in order
     * with the posted runnables.
     */
    private final AudioManager.AudioRecordingCallback recordingCallback =
            new AudioManager.AudioRecordingCallback() {
                @Override
                public void onRecordingConfigChanged(List<AudioRecordingConfiguration> configs) {
                    handleRecordingConfigs(configs);
                }
            };
    private final Runnable dismissBanner = new Runnable() { @Override public void run() {
        cancelBanner();
    } };
    private final Runnable confirmCaptureLoss = new Runnable() { @Override public void run() {
        onConfirmCaptureLoss();
    } };

    private PowerManager.WakeLock wakeLock;
    private boolean captureWatchRegistered;
    private boolean inForeground;
    private boolean showingInterrupted;
    private boolean micSilenced;
    /**
     * elapsedRealtime value at which the session began; 0 means no session clock is set yet.
     */
    private long startElapsedRealtime;
    /**
     * Total length of interruptions that have already been closed, excluded from the shown
     * recording time.
     */
    private long pausedAccumulatedMs;
    /**
     * Start of the interruption still in progress, or 0 when there is none.
     */
    private long interruptedAtElapsed;
    private int activeNotificationId = NOTIFICATION_ID_BASE;
    /**
     * Counts chronometer republishes and selects the next id in the rotating range.
     */
    private int clockGeneration;
    /**
     * resetClock is ignored unless this is true; it is set by a start and cleared by
     * releaseAndStop.
     */
    private boolean sessionOpen;

    /**
     * Uses startForegroundService, so the service must call startForeground soon after; onCreate
     * does this.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, RecordingPresenceService.class);
        intent.setAction(ACTION_START);
        ContextCompat.startForegroundService(context, intent);
    }

    /**
     * Plain startService; if the service is not running, this creates it (onCreate enters the
     * foreground) and the stop action then tears it down at once.
     */
    public static void stop(Context context) {
        Intent intent = new Intent(context, RecordingPresenceService.class);
        intent.setAction(ACTION_STOP);
        context.startService(intent);
    }

    public static void clearInterrupted(Context context) {
        Intent intent = new Intent(context, RecordingPresenceService.class);
        intent.setAction(ACTION_CLEAR_INTERRUPTED);
        context.startService(intent);
    }

    /**
     * Returns true only when the app is exempt from battery optimizations; returns false when
     * there is no PowerManager.
     */
    public static boolean isBatteryUnrestricted(Context context) {
        PowerManager pm = context.getSystemService(PowerManager.class);
        return pm != null && pm.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    public static void setMicSilenceListener(MicSilenceListener listener) {
        micSilenceListener = listener;
    }

    /**
     * Snapshots the session ids already recording before this app captures, and resets ownership
     * and the armed and emitted flags. Any pending loss confirmation is also cancelled.
     */
    public static void noteCaptureBaseline(Context context) {
        baselineSessionIds.clear();
        baselineSessionIds.addAll(readSessionIds(context));
        ownedSessionIds.clear();
        captureArmed = false;
        captureLossEmitted = false;
        cancelCaptureLossConfirm();
        LogUtils.i(TAG, "[MemoMic] capture baseline " + baselineSessionIds);
    }

    /**
     * Owned ids are the current ids minus the baseline. Example: baseline {12} and current {12,
     * 40} gives owned {40}. If the app's session has not appeared yet, owned stays empty and
     * captureStillPresent adopts it later.
     */
    public static void armCaptureWatch(Context context) {
        Set<Integer> current = readSessionIds(context);
        ownedSessionIds.clear();
        for (Integer id : current) {
            if (!baselineSessionIds.contains(id)) {
                ownedSessionIds.add(id);
            }
        }
        captureArmed = true;
        captureLossEmitted = false;
        cancelCaptureLossConfirm();
        LogUtils.i(TAG, "[MemoMic] capture watch arm owned=" + ownedSessionIds
                + " baseline=" + baselineSessionIds);
    }

    public static void disarmCaptureWatch() {
        captureArmed = false;
        captureLossEmitted = false;
        ownedSessionIds.clear();
        cancelCaptureLossConfirm();
        LogUtils.i(TAG, "[MemoMic] capture watch disarm");
    }

    /**
     * Posts to the main thread so the reset runs in order with the recording callbacks; it does
     * nothing when no instance exists or the session is closed.
     */
    public static void resetClock(Context context, long sessionStartMs) {
        if (context == null) return;
        RecordingPresenceService service = current;
        if (service == null) {
            LogUtils.i(TAG, "reset chronometer skip no service");
            return;
        }
        service.mainHandler.post(new Runnable() { @Override public void run() {
            applyClockResetIfOpen(service, sessionStartMs);
        } });
    }

    /**
     * Package-level hook that cancels the banner on the given instance directly, without going
     * through the handler.
     */
    static void cancelBannerFor(RecordingPresenceService service) {
        service.cancelBanner();
    }

    /**
     * Package-level hook that runs the loss confirmation on the given instance at once instead of
     * after the delay.
     */
    static void confirmCaptureLossFor(RecordingPresenceService service) {
        service.onConfirmCaptureLoss();
    }

    private static void applyClockResetIfOpen(RecordingPresenceService service, long sessionStartMs) {
        if (!service.sessionOpen) {
            LogUtils.i(TAG, "reset chronometer skip session closed");
            return;
        }
        service.applySessionStart(sessionStartMs);
    }

    /**
     * Converts a wall-clock start into an elapsedRealtime base, so later wall-clock changes do not
     * shift the chronometer. Example: wall now 100_000, start 40_000, elapsed now 5_000_000 gives
     * a base of 4_940_000.
     */
    private void applySessionStart(long sessionStartMs) {
        long nowWall = System.currentTimeMillis();
        long nowElapsed = SystemClock.elapsedRealtime();
        // A start time is accepted only if it is positive and at most 2 s in the future; otherwise
        // the session counts from now.
        long wall = sessionStartMs > 0 && sessionStartMs <= nowWall + 2_000L
                ? sessionStartMs : nowWall;
        long wallAge = Math.max(0L, nowWall - wall);
        startElapsedRealtime = nowElapsed - wallAge;
        // Starting over clears the pause totals and the interrupted state, then republishes the
        // notice under a fresh id.
        pausedAccumulatedMs = 0L;
        interruptedAtElapsed = 0L;
        showingInterrupted = false;
        micSilenced = false;
        cancelBanner();
        republishChronometer(wall);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        current = this;
        ensureChannels();
        cancelBanner();
        // Enters the foreground right away, which startForegroundService requires; cancelBanner
        // first removes any banner left behind.
        enterForeground(buildOngoingNotice(false));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a sticky restart, is treated as an empty action.
        String action = intent == null || intent.getAction() == null ? "" : intent.getAction();
        if (ACTION_STOP.equals(action)) {
            LogUtils.i(TAG, "stop recording presence and dismiss ongoing notice");
            releaseAndStop();
            return START_NOT_STICKY;
        }
        // Also counts as a start when no session clock is set, for example on a sticky restart
        // that has a null intent.
        boolean start = ACTION_START.equals(action) || startElapsedRealtime <= 0L;
        if (ACTION_CLEAR_INTERRUPTED.equals(action)) {
            LogUtils.i(TAG, "[MemoMic] reclaim clear interrupted notice showing=" + showingInterrupted);
            // Folds the open interruption into the paused total, so the chronometer resumes from
            // its value before the interruption. Example: interrupted at 10_000 and now 13_000
            // adds 3_000.
            if (interruptedAtElapsed > 0L) {
                pausedAccumulatedMs += Math.max(0L, SystemClock.elapsedRealtime() - interruptedAtElapsed);
                interruptedAtElapsed = 0L;
            }
            showingInterrupted = false;
            micSilenced = false;
            cancelBanner();
            postOngoing(false);
            // Returns before the watch and wake-lock steps below, which only the start and re-post
            // paths run.
            return START_STICKY;
        } else if (start) {
            sessionOpen = true;
            applySessionStart(System.currentTimeMillis());
        } else if (!showingInterrupted) {
            enterForeground(buildOngoingNotice(false));
        }
        // Both calls return early if already done, so a repeated start does not register twice or
        // create a second lock.
        registerCaptureWatch();
        acquireWakeLock();
        if (!getSystemService(NotificationManager.class).areNotificationsEnabled()) {
            LogUtils.e(TAG, "notifications disabled; foreground service is running without a visible notice");
        }
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        ProcessExitTrace.noteTaskRemoved(this);
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Clears the static pointer only if it still points at this instance.
        if (current == this) current = null;
        mainHandler.removeCallbacks(dismissBanner);
        mainHandler.removeCallbacks(confirmCaptureLoss);
        unregisterCaptureWatch();
        releaseWakeLock();
        cancelBanner();
        dismissOngoing();
        super.onDestroy();
    }

    private static void cancelCaptureLossConfirm() {
        RecordingPresenceService service = current;
        if (service != null) service.mainHandler.removeCallbacks(service.confirmCaptureLoss);
    }

    /**
     * The lock is not reference counted and is acquired with no timeout, so it stays held until
     * releaseWakeLock.
     */
    private void acquireWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) return;
        PowerManager pm = getSystemService(PowerManager.class);
        if (pm == null) {
            LogUtils.e(TAG, "recording wake lock skipped, no PowerManager");
            return;
        }
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "jalverex:recording");
        wakeLock.setReferenceCounted(false);
        wakeLock.acquire();
        LogUtils.i(TAG, "recording wake lock acquired");
    }

    private void releaseWakeLock() {
        PowerManager.WakeLock lock = wakeLock;
        // The field is cleared before releasing, so a later acquire always creates a new lock.
        wakeLock = null;
        if (lock != null && lock.isHeld()) {
            lock.release();
            LogUtils.i(TAG, "recording wake lock released");
        }
    }

    private void releaseAndStop() {
        // sessionOpen is cleared first, so resetClock runnables that are still queued skip their
        // reset.
        sessionOpen = false;
        disarmCaptureWatch();
        mainHandler.removeCallbacks(dismissBanner);
        unregisterCaptureWatch();
        releaseWakeLock();
        cancelBanner();
        dismissOngoing();
        startElapsedRealtime = 0L;
        pausedAccumulatedMs = 0L;
        interruptedAtElapsed = 0L;
        stopSelf();
    }

    private void registerCaptureWatch() {
        if (captureWatchRegistered) return;
        AudioManager am = getSystemService(AudioManager.class);
        if (am == null) return;
        am.registerAudioRecordingCallback(recordingCallback, mainHandler);
        captureWatchRegistered = true;
        LogUtils.i(TAG, "[MemoMic] listen AudioRecordingCallback sdk=" + Build.VERSION.SDK_INT);
        // Feeds the configurations already active into the handler at once, so a recording that
        // was silenced before registration is still seen.
        handleRecordingConfigs(am.getActiveRecordingConfigurations());
    }

    private void unregisterCaptureWatch() {
        if (!captureWatchRegistered) return;
        AudioManager am = getSystemService(AudioManager.class);
        if (am != null) am.unregisterAudioRecordingCallback(recordingCallback);
        captureWatchRegistered = false;
    }

    private static Set<Integer> readSessionIds(Context context) {
        if (context == null) return new HashSet<>();
        AudioManager am = context.getSystemService(AudioManager.class);
        if (am == null) return new HashSet<>();
        return sessionIds(am.getActiveRecordingConfigurations());
    }

    /**
     * Returns an empty set for a null list; a session id repeated in the list appears once.
     */
    private static Set<Integer> sessionIds(List<AudioRecordingConfiguration> configs) {
        Set<Integer> ids = new HashSet<>();
        if (configs == null) return ids;
        for (int i = 0; i < configs.size(); i++) {
            ids.add(configs.get(i).getClientAudioSessionId());
        }
        return ids;
    }

    private static String describeConfigs(List<AudioRecordingConfiguration> configs) {
        StringBuilder sb = new StringBuilder();
        if (configs == null) {
            sb.append("configs=null");
            return sb.toString();
        }
        sb.append("count=").append(configs.size());
        for (int i = 0; i < configs.size(); i++) {
            AudioRecordingConfiguration c = configs.get(i);
            // isClientSilenced exists from API 29 only; on older versions it is logged as false.
            boolean silenced = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && c.isClientSilenced();
            sb.append(" [").append(i)
                    .append(" silenced=").append(silenced)
                    .append(" source=").append(c.getClientAudioSource())
                    .append(" session=").append(c.getClientAudioSessionId())
                    .append("]");
        }
        return sb.toString();
    }

    /**
     * Silence detection runs only on API 29 and later, where any silenced client counts. It acts
     * only when the state changes, so repeated callbacks with the same state do not notify twice.
     * The loss check below runs on every version.
     */
    private void handleRecordingConfigs(List<AudioRecordingConfiguration> configs) {
        int sdk = Build.VERSION.SDK_INT;
        String desc = describeConfigs(configs);
        if (sdk >= Build.VERSION_CODES.Q) {
            boolean silenced = false;
            if (configs != null) {
                for (int i = 0; i < configs.size(); i++) {
                    if (configs.get(i).isClientSilenced()) { silenced = true; break; }
                }
            }
            if (silenced != micSilenced) {
                micSilenced = silenced;
                LogUtils.i(TAG, "[MemoMic] " + (silenced ? "occupied" : "released") + " " + desc);
                MicSilenceListener listener = micSilenceListener;
                if (listener != null) {
                    listener.onMicSilenced(silenced);
                } else {
                    LogUtils.e(TAG, "[MemoMic] occupied/released but flutter listener is null");
                }
                if (silenced) showInterrupted();
            }
        }
        watchCaptureLoss(configs, desc);
    }

    private void watchCaptureLoss(List<AudioRecordingConfiguration> configs, String desc) {
        // The check runs only between arm and disarm, and at most until one loss has been emitted.
        if (!captureArmed || captureLossEmitted) return;
        // Finding the capture again cancels a pending confirmation; a missing capture restarts the
        // 500 ms timer.
        if (captureStillPresent(sessionIds(configs))) {
            mainHandler.removeCallbacks(confirmCaptureLoss);
            return;
        }
        if (ownedSessionIds.isEmpty()) return;
        LogUtils.i(TAG, "[MemoMic] capture missing owned=" + ownedSessionIds + " " + desc);
        mainHandler.removeCallbacks(confirmCaptureLoss);
        mainHandler.postDelayed(confirmCaptureLoss, CAPTURE_LOSS_CONFIRM_MS);
    }

    private void onConfirmCaptureLoss() {
        // Reads the live configurations again instead of trusting the earlier callback list, so a
        // session that came back within the delay is not reported.
        if (!captureArmed || captureLossEmitted) return;
        Set<Integer> current = readSessionIds(this);
        if (captureStillPresent(current)) return;
        if (ownedSessionIds.isEmpty()) return;
        // Set before notifying, so a loss is reported only once per arm.
        captureLossEmitted = true;
        LogUtils.i(TAG, "[MemoMic] capture stopped owned=" + ownedSessionIds
                + " current=" + current);
        MicSilenceListener listener = micSilenceListener;
        if (listener != null) {
            listener.onCaptureStopped();
        } else {
            LogUtils.e(TAG, "[MemoMic] capture stopped but flutter listener is null");
        }
        showInterrupted();
    }

    // With no owned sessions yet, new non-baseline sessions are adopted and capture counts as present.
    private static boolean captureStillPresent(Set<Integer> current) {
        // Returns true even when no id was adopted. Example: baseline {12} and current {12, 40}
        // adopts {40} and returns true; a later call with {12} returns false.
        if (ownedSessionIds.isEmpty()) {
            for (Integer id : current) {
                if (!baselineSessionIds.contains(id)) ownedSessionIds.add(id);
            }
            if (!ownedSessionIds.isEmpty()) {
                LogUtils.i(TAG, "[MemoMic] capture watch adopt " + ownedSessionIds);
            }
            return true;
        }
        for (Integer id : ownedSessionIds) {
            if (current.contains(id)) return true;
        }
        return false;
    }

    private void showInterrupted() {
        showingInterrupted = true;
        // Keeps the earliest interruption time, so repeated interruptions do not restart the pause
        // window.
        if (interruptedAtElapsed <= 0L) {
            interruptedAtElapsed = SystemClock.elapsedRealtime();
        }
        postOngoing(true);
        postBanner();
        LogUtils.i(TAG, "[MemoMic] occupied update ongoing notice and post banner");
    }

    private void ensureChannels() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager manager = getSystemService(NotificationManager.class);
        if (manager == null) return;
        // Removes an older channel id before the current channels are set up.
        manager.deleteNotificationChannel("memo_listening_interrupted");
        RecordingLiveNotification.ensureChannel(this);
        // The banner channel is created only when it is absent, so its settings are applied only
        // at creation.
        if (manager.getNotificationChannel(BANNER_CHANNEL_ID) != null) return;
        NotificationChannel banner = new NotificationChannel(BANNER_CHANNEL_ID,
                getString(R.string.listening_interrupted_channel), NotificationManager.IMPORTANCE_HIGH);
        banner.setDescription(getString(R.string.listening_interrupted_text));
        banner.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        banner.enableVibration(true);
        banner.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build());
        manager.createNotificationChannel(banner);
    }

    private void enterForeground(Notification notification) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On API 29 and later the service declares the microphone foreground type along
                // with the notice.
                startForeground(activeNotificationId, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
            } else {
                startForeground(activeNotificationId, notification);
            }
            inForeground = true;
        } catch (RuntimeException error) {
            LogUtils.e(TAG, "startForeground failed", error);
            getSystemService(NotificationManager.class).notify(activeNotificationId, notification);
        }
    }

    private void postOngoing(boolean interrupted) {
        Notification notification = buildOngoingNotice(interrupted);
        if (!inForeground) {
            enterForeground(notification);
            return;
        }
        NotificationManager manager = getSystemService(NotificationManager.class);
        if (manager != null) manager.notify(activeNotificationId, notification);
    }

    // Moves the ongoing notice to the next id in the rotating range and cancels the old one.
    private void republishChronometer(long sessionStartMs) {
        int oldId = activeNotificationId;
        clockGeneration += 1;
        // Example: clockGeneration going from 15 to 16 gives id 10021 again, because 16 % 16 is 0.
        int newId = NOTIFICATION_ID_BASE + (clockGeneration % NOTIFICATION_ID_SPAN);
        if (newId == oldId) {
            clockGeneration += 1;
            newId = NOTIFICATION_ID_BASE + (clockGeneration % NOTIFICATION_ID_SPAN);
        }
        activeNotificationId = newId;
        LogUtils.i(TAG, "reset chronometer sessionStartMs=" + sessionStartMs
                + " noticeId=" + activeNotificationId);
        enterForeground(buildOngoingNotice(false));
        // The old notice is cancelled only after the new one has taken over the foreground, so the
        // service always has a foreground notice.
        if (oldId != activeNotificationId) {
            getSystemService(NotificationManager.class).cancel(oldId);
        }
    }

    private void dismissOngoing() {
        try {
            stopForeground(STOP_FOREGROUND_REMOVE);
        } catch (RuntimeException error) {
            LogUtils.e(TAG, "stopForeground failed", error);
        }
        inForeground = false;
        // Cancels the current id as well, in case only the notify fallback posted it.
        getSystemService(NotificationManager.class).cancel(activeNotificationId);
    }

    private void postBanner() {
        // The banner is skipped when notifications are disabled; otherwise its dismiss timer
        // restarts on each post.
        if (!getSystemService(NotificationManager.class).areNotificationsEnabled()) return;
        getSystemService(NotificationManager.class).notify(BANNER_ID, buildBannerNotice());
        mainHandler.removeCallbacks(dismissBanner);
        mainHandler.postDelayed(dismissBanner, BANNER_TIMEOUT_MS);
    }

    private void cancelBanner() {
        mainHandler.removeCallbacks(dismissBanner);
        getSystemService(NotificationManager.class).cancel(BANNER_ID);
    }

    private PendingIntent contentIntent(int requestCode) {
        Intent launch = new Intent(this, MainActivity.class);
        launch.setAction(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launch.putExtra("open_recording", true);
        // Different request codes (0 for the ongoing notice, 2 for the banner) keep the two
        // PendingIntents separate, so FLAG_UPDATE_CURRENT on one does not replace the other.
        return PendingIntent.getActivity(this, requestCode, launch,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private Notification buildOngoingNotice(boolean interrupted) {
        return RecordingLiveNotification.build(
                this,
                contentIntent(0),
                null,
                interrupted,
                false,
                chronometerWhenMs());
    }

    private Notification buildBannerNotice() {
        NotificationBuilderCompat b =
                new NotificationBuilderCompat(this, BANNER_CHANNEL_ID);
        b.contentTitle = NotificationBuilderCompat.limitCharSequenceLength(
                getString(R.string.listening_interrupted_title));
        b.contentText = NotificationBuilderCompat.limitCharSequenceLength(
                getString(R.string.listening_interrupted_text));
        b.notification.tickerText = NotificationBuilderCompat.limitCharSequenceLength(
                getString(R.string.listening_interrupted_title));
        b.setFlag(Notification.FLAG_AUTO_CANCEL, true);
        b.setFlag(Notification.FLAG_ONGOING_EVENT, false);
        b.timeoutAfterMs = BANNER_TIMEOUT_MS;
        b.notification.defaults = Notification.DEFAULT_ALL;
        b.notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        b.priority = Notification.PRIORITY_MAX;
        b.category = Notification.CATEGORY_REMINDER;
        b.visibility = Notification.VISIBILITY_PUBLIC;
        b.contentIntent = contentIntent(2);
        b.notification.when = System.currentTimeMillis();
        b.showWhen = true;
        RecordingLiveNotification.applyLockScreenIcons(this, b);
        return RecordingLiveNotification.ensureLockScreenIcons(this, b.build());
    }

    private long chronometerWhenMs() {
        // With no session clock set, the chronometer starts from now.
        if (startElapsedRealtime <= 0L) return System.currentTimeMillis();
        long now = SystemClock.elapsedRealtime();
        long paused = pausedAccumulatedMs;
        if (interruptedAtElapsed > 0L) {
            // An interruption still in progress is counted as paused up to now, so the shown time
            // stays frozen while interrupted.
            paused += Math.max(0L, now - interruptedAtElapsed);
        }
        long recordedMs = Math.max(0L, now - startElapsedRealtime - paused);
        // Returns wall-clock now minus the recorded time, so a chronometer counting up from this
        // value shows only the recorded time. Example: base 1_000, now 61_000, paused 10_000 gives
        // 50_000 recorded.
        return System.currentTimeMillis() - recordedMs;
    }
}
