/*
 * Singleton that holds the recording session state and its timing, and notifies listeners of
 * changes. start and stop only ask RecordingForegroundService to begin or end, while the mark
 * methods change the state and timing fields. Each mark method posts its listener callbacks to the
 * main looper, so those callbacks run on the main thread in the order they were posted. Fields are
 * volatile so any thread reads current values, and the static notify helpers call listeners
 * directly on the caller's thread.
 */
package com.jalverex.memo.rtvt;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Single source of truth for mic recording lifecycle (start / stop / state).
 */
public enum RecordSessionController {
    /**
     * An enum constant gives one shared instance per process.
     */
    INSTANCE;

    public enum State {
        IDLE,
        STARTING,
        RECORDING,
        STOPPING,
        /**
         * FAILED is held only inside markFailed, which resets to IDLE before any posted callback
         * runs, so listeners reading state() see IDLE.
         */
        FAILED
    }

    public interface Listener {
        void onRecordStateChanged();

        void onRecordStopped(boolean remoteOrForced);

        void onRecordStartFailed(String message);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Iteration works on a snapshot, so a listener may add or remove itself during a callback.
     */
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    private volatile State state = State.IDLE;
    /** elapsed realtime when recording actually started */
    private volatile long startElapsedRealtime = 0L;
    /** wall clock set when starting, or when recording begins if not yet set */
    private volatile long sessionStartMs = 0L;
    private volatile String lastStopMessage;
    private volatile boolean reconnecting;

    public void addListener(Listener listener) {
        // Adding the same listener twice has no effect, so each listener is called once per event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public State state() {
        return state;
    }

    public boolean isStarting() {
        return state == State.STARTING;
    }

    public boolean isRecording() {
        return state == State.RECORDING;
    }

    public boolean isBusy() {
        return state == State.STARTING || state == State.RECORDING || state == State.STOPPING;
    }

    public boolean isReconnecting() {
        return reconnecting;
    }

    public long sessionStartMs() {
        return sessionStartMs;
    }

    public String lastStopMessage() {
        return lastStopMessage;
    }

    /**
     * Wall-clock time at which recording started, or the current time if not recording.
     */
    public long chronometerWhenMs() {
        // Duration comes from elapsedRealtime so wall-clock changes don't distort it; e.g. 90 s
        // elapsed and a current time of 1,000,000 ms returns 910,000.
        if (startElapsedRealtime > 0 && state == State.RECORDING) {
            long elapsedMs = SystemClock.elapsedRealtime() - startElapsedRealtime;
            return System.currentTimeMillis() - Math.max(0L, elapsedMs);
        }
        return System.currentTimeMillis();
    }

    public int elapsedSeconds() {
        if (startElapsedRealtime > 0 && state == State.RECORDING) {
            // Integer division truncates, so 2999 ms reports 2 seconds.
            return (int) ((SystemClock.elapsedRealtime() - startElapsedRealtime) / 1000L);
        }
        return 0;
    }

    public void start(Context context) {
        // Ignored while STARTING, RECORDING or STOPPING; only IDLE (or the brief FAILED) lets a
        // new session begin.
        if (isBusy()) {
            return;
        }
        Context app = context.getApplicationContext();
        // Passes the application context rather than the caller's.
        RecordingForegroundService.start(app);
    }

    public void markStarting() {
        state = State.STARTING;
        // Stays zero until markRecording, so the timing methods report no elapsed time while
        // starting.
        startElapsedRealtime = 0L;
        sessionStartMs = System.currentTimeMillis();
        reconnecting = false;
        lastStopMessage = null;
        dispatchChanged();
    }

    public void stop(Context context) {
        // Any non-IDLE state, including STARTING, forwards the stop request to the service.
        if (state == State.IDLE) {
            return;
        }
        RecordingForegroundService.stop(context.getApplicationContext());
    }

    public void markStopping() {
        if (state == State.IDLE) {
            return;
        }
        state = State.STOPPING;
        reconnecting = false;
        dispatchChanged();
    }

    public void markStopped(boolean fromRemote) {
        markStopped(fromRemote, null);
    }

    public void markStopped(boolean fromRemote, String message) {
        state = State.IDLE;
        startElapsedRealtime = 0L;
        sessionStartMs = 0L;
        reconnecting = false;
        lastStopMessage = message;
        // The stopped event is posted before the change event, so listeners get onRecordStopped
        // first.
        dispatchStopped(fromRemote);
        dispatchChanged();
    }

    public void markFailed(String message) {
        state = State.FAILED;
        startElapsedRealtime = 0L;
        sessionStartMs = 0L;
        reconnecting = false;
        lastStopMessage = message;
        dispatchStartFailed(message);
        state = State.IDLE;
        dispatchChanged();
    }

    public void markRecording() {
        state = State.RECORDING;
        startElapsedRealtime = SystemClock.elapsedRealtime();
        // Keeps the value set by markStarting; it is filled in here only when the session began
        // without it.
        if (sessionStartMs <= 0) {
            sessionStartMs = System.currentTimeMillis();
        }
        reconnecting = false;
        dispatchChanged();
    }

    /**
     * Changes only the flag, not the state; any later mark call clears it again.
     */
    public void markReconnecting(boolean reconnecting) {
        this.reconnecting = reconnecting;
        dispatchChanged();
    }

    private void dispatchChanged() {
        mainHandler.post(this::notifyListenersChanged);
    }

    private void dispatchStopped(boolean fromRemote) {
        mainHandler.post(() -> notifyListenersStopped(fromRemote));
    }

    private void dispatchStartFailed(String message) {
        mainHandler.post(() -> notifyListenersStartFailed(message));
    }

    /**
     * Calls listeners synchronously on the caller's thread, unlike the posted dispatch methods.
     */
    public static void notifyListenersStartFailed(RecordSessionController controller, String message) {
        controller.notifyListenersStartFailed(message);
    }

    static void notifyListenersChanged(RecordSessionController controller) {
        controller.notifyListenersChanged();
    }

    private void notifyListenersChanged() {
        for (Listener listener : listeners) {
            listener.onRecordStateChanged();
        }
    }

    private void notifyListenersStopped(boolean fromRemote) {
        for (Listener listener : listeners) {
            listener.onRecordStopped(fromRemote);
        }
    }

    private void notifyListenersStartFailed(String message) {
        for (Listener listener : listeners) {
            listener.onRecordStartFailed(message);
        }
    }
}
