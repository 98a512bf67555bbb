/*
 * Runs recording as a microphone foreground service. A start intent opens an ASR stream, and its
 * id starts a memo server session on a background thread. Only then do the OPUS recorder and mic
 * capture begin, with each PCM frame going to both the stream and the OPUS recorder. SDK, mic and
 * network callbacks are posted to the main handler and checked against sessionGen and active, so
 * replies from an abandoned session are dropped; a late memo session id is ended instead.
 * failAndStop and finishSession tear down capture and the stream, bump the generation and stop the
 * service.
 */
package com.jalverex.memo.rtvt;


import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.fpnn.rtvtsdk.RTVTStruct;
import com.jalverex.memo.MainActivity;
import com.jalverex.memo.R;
import com.jalverex.memo.net.MemoClient;
import com.jalverex.memo.record.MemoSessionStore;
import com.jalverex.memo.record.OpusSegmentRecorder;
import com.jalverex.memo.utils.LogUtils;
import com.jalverex.memo.utils.ProcessExitTrace;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 录音留存：麦克风离屏 + RTVT 识别 + OPUS 压缩。
 */
public class RecordingForegroundService extends Service {
  private static final String TAG = "RecordingFgs";
  private static final int NOTIFICATION_ID = 10021;

  public static final String ACTION_START = "com.jalverex.memo.action.START_RECORDING";
  public static final String ACTION_STOP = "com.jalverex.memo.action.STOP_RECORDING";
  public static final String EXTRA_OPEN_RECORDING = "open_recording";

  /**
   * Callbacks arriving on other threads post here, so session steps and the plain boolean fields
   * are handled on the main thread.
   */
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private final PcmMicRecorder micRecorder = new PcmMicRecorder();
  private final OpusSegmentRecorder opusRecorder = new OpusSegmentRecorder();
  private final RtvtClientManager rtvt = RtvtClientManager.INSTANCE;
  private final RecordSessionController session = RecordSessionController.INSTANCE;
  /**
   * True from beginSession until one of the teardown paths clears it; the teardown paths use it to
   * run only once.
   */
  private final AtomicBoolean active = new AtomicBoolean(false);
  /**
   * Raised on each start and each teardown. Example: a start takes gen 1, a stop raises it to 2,
   * and a late onStreamReady(1, id) then fails the check and only stops the stream.
   */
  private final AtomicInteger sessionGen = new AtomicInteger(0);
  /**
   * Runs the blocking memo-server calls off the main thread, one at a time in submit order;
   * onDestroy calls shutdownNow on it.
   */
  private final ExecutorService memoExecutor =
      Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "memo-session");
        thread.setDaemon(true);
        return thread;
      });
  /**
   * Keeps registerCaptureWatch and unregisterCaptureWatch from registering twice or unregistering
   * what was never registered.
   */
  private boolean captureWatchRegistered;
  /**
   * ORed with session.isReconnecting() when the notification is built, so either source shows the
   * reconnecting text.
   */
  private boolean reconnectingNotice;

  public static void start(Context context) {
    Intent intent = new Intent(context, RecordingForegroundService.class);
    intent.setAction(ACTION_START);
    ContextCompat.startForegroundService(context, intent);
  }

  /**
   * Uses a plain startService; onStartCommand still calls enterForeground before it handles the
   * stop.
   */
  public static void stop(Context context) {
    Intent intent = new Intent(context, RecordingForegroundService.class);
    intent.setAction(ACTION_STOP);
    context.startService(intent);
  }

  // Accessors used by the stream callbacks.
  public static AtomicBoolean getActive(RecordingForegroundService service) {
    return service.active;
  }

  public static Handler getMainHandler(RecordingForegroundService service) {
    return service.mainHandler;
  }

  public static RecordSessionController getSession(RecordingForegroundService service) {
    return service.session;
  }

  public static AtomicInteger getSessionGen(RecordingForegroundService service) {
    return service.sessionGen;
  }

  public static void setReconnectingNotice(RecordingForegroundService service, boolean reconnectingNotice) {
    service.reconnectingNotice = reconnectingNotice;
  }

  public static void failAndStopSession(RecordingForegroundService service, String message, boolean interrupted) {
    service.failAndStop(message, interrupted);
  }

  public static void refreshNotification(RecordingForegroundService service) {
    service.notifyRecording();
  }

  public static void deliverStreamReady(RecordingForegroundService service, int gen, long streamId) {
    service.onStreamReady(gen, streamId);
  }

  /**
   * Registered only once recording has begun. If any configuration in the list reports its client
   * silenced, the session ends as interrupted with the mic-unavailable text.
   */
  private final AudioManager.AudioRecordingCallback recordingCallback =
      new AudioManager.AudioRecordingCallback() {
        @Override
        @RequiresApi(Build.VERSION_CODES.Q)
        public void onRecordingConfigChanged(List<AudioRecordingConfiguration> configs) {
          // isClientSilenced exists only from Q, so older releases return before reaching it.
          if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
          }
          if (!session.isRecording()) {
            return;
          }
          if (configs != null) {
            for (AudioRecordingConfiguration cfg : configs) {
              if (cfg.isClientSilenced()) {
                LogUtils.e(TAG, "microphone silenced");
                failAndStop(getString(R.string.record_mic_unavailable), true);
                return;
              }
            }
          }
        }
      };

  @Override
  public void onCreate() {
    super.onCreate();
    ensureChannel();
    // Called here and again in onStartCommand, so the notification is posted as soon as the
    // service starts after startForegroundService.
    enterForeground();
    opusRecorder.attach(this);
    micRecorder.setCallback(this::forwardPcmFrame);
    // Mic errors are posted to the main thread and always shown as mic-unavailable; the reason
    // string is not used.
    micRecorder.setErrorCallback(reason -> onSessionFailed(this, reason));
  }

  static void onSessionFailed(RecordingForegroundService service, String reason) {
    service.mainHandler.post(() -> stopOnMicUnavailable(service));
  }

  static void stopOnMicUnavailable(RecordingForegroundService service) {
    service.failAndStop(service.getString(R.string.record_mic_unavailable), true);
  }

  static void forwardPcmFrame(RecordingForegroundService service, byte[] pcm, long timestampMs) {
    service.forwardPcmFrame(pcm, timestampMs);
  }

  static void dispatchReloginCompleted(RecordingForegroundService service, boolean successful,
      RTVTStruct.RTVTAnswer answer, int reloginCount) {
    service.onReloginCompleted(successful, answer, reloginCount);
  }

  @Override
  public void onDestroy() {
    // The relogin callback is cleared before any teardown, so a late relogin cannot reopen a
    // stream for a dead service. shutdownNow drops memo calls that are still queued.
    unregisterCaptureWatch();
    rtvt.pushDispatcher().setReloginCallback(null);
    if (active.get()) {
      finishSession(false);
    }
    memoExecutor.shutdownNow();
    super.onDestroy();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    enterForeground();
    // A null intent is treated as a start request.
    String action = intent == null ? ACTION_START : intent.getAction();
    if (ACTION_STOP.equals(action)) {
      finishSession(false);
      // A stop is not redelivered. A start returns START_REDELIVER_INTENT, so if the system
      // restarts the service it gets the start intent back and begins a new session.
      return START_NOT_STICKY;
    }
    beginSession();
    return START_REDELIVER_INTENT;
  }

  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onTaskRemoved(Intent rootIntent) {
    ProcessExitTrace.noteTaskRemoved(this);
    super.onTaskRemoved(rootIntent);
  }

  private void ensureChannel() {
    RecordingLiveNotification.ensureChannel(this);
  }

  private Notification buildNotification() {
    // Tapping the notification brings the launcher activity forward with EXTRA_OPEN_RECORDING;
    // CLEAR_TOP with SINGLE_TOP reuses an existing instance.
    Intent open = new Intent(this, MainActivity.class);
    open.setAction(Intent.ACTION_MAIN);
    open.addCategory(Intent.CATEGORY_LAUNCHER);
    open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    open.putExtra(EXTRA_OPEN_RECORDING, true);
    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, open,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

    // The notification's stop button sends ACTION_STOP straight back to this service.
    Intent stopIntent = new Intent(this, RecordingForegroundService.class);
    stopIntent.setAction(ACTION_STOP);
    PendingIntent stopPending = PendingIntent.getService(this, 1, stopIntent,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    return RecordingLiveNotification.build(this, pendingIntent, stopPending, false,
        reconnectingNotice || session.isReconnecting(), session.chronometerWhenMs());
  }

  private void enterForeground() {
    Notification notification = buildNotification();
    // Q and later take the microphone foreground type; older releases have no type parameter.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
    } else {
      startForeground(NOTIFICATION_ID, notification);
    }
  }

  private void beginSession() {
    // A repeated start while active and busy is ignored. If the service is active but the session
    // is not busy, a fresh session starts under a new generation.
    if (active.get() && session.isBusy()) {
      return;
    }
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
        != PackageManager.PERMISSION_GRANTED) {
      session.markFailed(getString(R.string.record_permission_denied));
      stopForeground(STOP_FOREGROUND_REMOVE);
      stopSelf();
      return;
    }
    active.set(true);
    int gen = sessionGen.incrementAndGet();
    session.markStarting();
    // Set before the stream opens; handleRelogin ignores relogins until the session is actually
    // recording.
    rtvt.pushDispatcher().setReloginCallback(this::onReloginCompleted);
    rtvt.startAsrStream(new AsrStreamCallback(this, gen));
  }

  /**
   * Runs on the main thread with the stream id from AsrStreamCallback. A reply for an old
   * generation or an inactive service stops the stream; an id of zero or less counts as a failed
   * start.
   */
  private void onStreamReady(int gen, long streamId) {
    if (gen != sessionGen.get() || !active.get()) {
      rtvt.stopStream();
      return;
    }
    if (streamId <= 0) {
      failAndStop(getString(R.string.record_start_failed), false);
      return;
    }
    String sid = String.valueOf(streamId);
    memoExecutor.execute(() -> startMemoSession(this, sid, gen));
  }

  /**
   * Runs on memoExecutor. The blocking server call returns its result to the main thread together
   * with the generation it was made for.
   */
  static void startMemoSession(RecordingForegroundService service, String sid, int gen) {
        MemoClient.Result r = MemoClient.INSTANCE.startRtvtSession(sid);
        service.mainHandler.post(new Runnable() {
          public void run() {
            service.onMemoSessionReady(gen, sid, r);
          }
        });
  }

  public static void forwardMemoSessionReady(RecordingForegroundService service, int gen, String rtvtSid,
      MemoClient.Result r) {
    service.onMemoSessionReady(gen, rtvtSid, r);
  }

  /**
   * Second half of start-up, on the main thread. If the session went stale while the request ran,
   * the server session it created is ended on the executor. Otherwise the OPUS recorder is wired
   * and started before the mic, so the first frame already has somewhere to go. The capture watch
   * and the recording state follow only once the mic has started.
   */
  private void onMemoSessionReady(int gen, String rtvtSid, MemoClient.Result r) {
    if (gen != sessionGen.get() || !active.get()) {
      if (r != null && r.ok) {
        String staleMemoSid = r.data.optString("session_id");
        if (!staleMemoSid.isEmpty()) {
          memoExecutor.execute(() -> endMemoSession(staleMemoSid));
        }
      }
      return;
    }
    if (r == null || !r.ok) {
      // The server error text and trace are only logged; the user sees the generic start-failed
      // string.
      String err = (r != null && !r.error.isEmpty()) ? r.error
          : getString(R.string.record_start_failed);
      LogUtils.e(TAG, "memo start failed http=" + (r != null ? r.httpCode : -1)
          + " error=" + err + " trace=" + (r != null ? r.traceId : ""));
      failAndStop(getString(R.string.record_start_failed), false);
      return;
    }
    String memoSid = r.data.optString("session_id");
    if (memoSid.isEmpty()) {
      failAndStop(getString(R.string.record_start_failed), false);
      return;
    }
    // Stores the memo and RTVT session ids together as a started pair.
    MemoSessionStore.saveStarted(memoSid, rtvtSid);
    LogUtils.i(TAG, "memo session " + memoSid + " trace=" + r.traceId);

    rtvt.pushDispatcher().setUtteranceCallback(opusRecorder);
    opusRecorder.start(memoSid, session.sessionStartMs());

    String micErr = micRecorder.start();
    // An empty string from micRecorder.start() means success; any other text fails the session,
    // and failAndStop also stops the OPUS recorder started just above.
    if (!micErr.isEmpty()) {
      failAndStop(getString(R.string.record_mic_failed), false);
      return;
    }

    registerCaptureWatch();
    session.markRecording();
    reconnectingNotice = false;
    notifyRecording();
  }

  static void endMemoSession(String memoSessionId) {
    MemoClient.INSTANCE.endSession(memoSessionId);
  }

  private void forwardPcmFrame(byte[] pcm, long timestampMs) {
    // Each frame goes to the RTVT stream first, then to the OPUS recorder.
    rtvt.sendPcm(pcm, timestampMs);
    opusRecorder.onPcmFrame(pcm, timestampMs);
  }

  private void registerCaptureWatch() {
    if (captureWatchRegistered) {
      return;
    }
    AudioManager am = getSystemService(AudioManager.class);
    if (am != null) {
      // The flag is set only when registration happened, so a missing AudioManager leaves nothing
      // to unregister later.
      am.registerAudioRecordingCallback(recordingCallback, mainHandler);
      captureWatchRegistered = true;
    }
  }

  private void unregisterCaptureWatch() {
    if (!captureWatchRegistered) {
      return;
    }
    AudioManager am = getSystemService(AudioManager.class);
    if (am != null) {
      am.unregisterAudioRecordingCallback(recordingCallback);
    }
    captureWatchRegistered = false;
  }

  /**
   * Returns early when not active, so a mic error, a silenced-mic report and a stream error
   * arriving together tear down only once. Capture is released before the stream closes, so no
   * frame is sent to a stopped stream. The generation bump drops any callback still queued for
   * this session. An interrupted end is recorded as stopped with a message; any other end is
   * recorded as failed.
   */
  private void failAndStop(String message, boolean interrupted) {
    if (!active.get()) {
      return;
    }
    releaseCapture();
    rtvt.stopStream();
    rtvt.pushDispatcher().setReloginCallback(null);
    active.set(false);
    sessionGen.incrementAndGet();
    if (interrupted) {
      session.markStopped(true, message);
    } else {
      session.markFailed(message);
    }
    stopForeground(STOP_FOREGROUND_REMOVE);
    stopSelf();
  }

  private void finishSession(boolean interrupted) {
    // getAndSet lets only one caller run the active teardown. When nothing was active, the service
    // still stops, and a non-idle session state is moved to stopped.
    boolean wasActive = active.getAndSet(false);
    if (!wasActive) {
      if (session.state() != RecordSessionController.State.IDLE) {
        session.markStopped(interrupted);
      }
      stopForeground(STOP_FOREGROUND_REMOVE);
      stopSelf();
      return;
    }
    // The session is marked stopping and the generation is raised before anything is released, so
    // callbacks posted during teardown already count as stale.
    session.markStopping();
    sessionGen.incrementAndGet();
    releaseCapture();
    rtvt.stopStream();
    rtvt.pushDispatcher().setReloginCallback(null);
    session.markStopped(interrupted);
    stopForeground(STOP_FOREGROUND_REMOVE);
    stopSelf();
  }

  /**
   * The mic stops first, then the utterance callback is cleared and the OPUS recorder stopped, so
   * no frame reaches a stopped recorder.
   */
  private void releaseCapture() {
    unregisterCaptureWatch();
    micRecorder.stop();
    rtvt.pushDispatcher().setUtteranceCallback(null);
    opusRecorder.stop();
  }

  private void notifyRecording() {
    NotificationManager nm = getSystemService(NotificationManager.class);
    if (nm != null) {
      // Re-posting under the foreground id replaces the service's notification in place.
      nm.notify(NOTIFICATION_ID, buildNotification());
    }
  }

  /**
   * The answer and relogin count are not used; only success is passed on, on the main thread.
   */
  private void onReloginCompleted(boolean successful, RTVTStruct.RTVTAnswer answer, int reloginCount) {
    mainHandler.post(() -> handleRelogin(successful));
  }

  private void handleRelogin(final boolean successful) {
    if (!active.get() || !session.isRecording()) {
      return;
    }
    // Relogin failed: recording continues with the notice in reconnecting mode.
    if (!successful) {
      reconnectingNotice = true;
      session.markReconnecting(true);
      notifyRecording();
      return;
    }
    // After a successful relogin the stream is reopened; ReloginStreamCallback sets or clears the
    // reconnecting state once it opens or fails.
    rtvt.startAsrStream(new ReloginStreamCallback(this));
  }
}
