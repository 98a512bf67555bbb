/*
 * Runs RecordingPresenceService the way the system would, from the intents the app starts, and
 * plays the phone's list of recording sessions through the shadow AudioManager. Tests call
 * memo/record, move the main looper's clock by hand and check three things: the events on
 * memo/record/presence, the notices under ids 10022, 10023 and 71001, and the wake lock. mic()
 * needs the service to exist, because it writes to the service's AudioManager.
 */
package com.jalverex.memo.rtvt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;
import android.media.MediaRecorder;
import android.media.audiofx.AudioEffect;
import android.os.Looper;

import com.jalverex.memo.MemoTestBase;
import com.jalverex.memo.R;

import engine.DartSide;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

/** The presence service's notices, the mic silenced, the capture lost, the chronometer. */
public class RecordingPresenceTest extends MemoTestBase {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<RecordingPresenceService> service;

    @Test
    public void presenceShowsOngoingNoticeInterruptionAndStops() {
        startApp();
        DartSide.Events presence = dart.listen("memo/record/presence", null);
        assertEquals(Map.of("batteryOpt", "optimized"), call("memo/record", "presenceStart", null).value);
        runServices();
        Notification ongoing = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(app.getString(R.string.record_notification_title), ongoing.extras.getCharSequence(Notification.EXTRA_TITLE));
        assertTrue(ongoing.extras.getBoolean(Notification.EXTRA_SHOW_CHRONOMETER));
        // The wake lock is taken when presence starts.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        mic(true, 1);
        await(() -> presence.events.contains(Map.of("silenced", true)));
        // Silencing posts the interruption notice under 10022 and another notice under 71001.
        assertEquals(app.getString(R.string.listening_interrupted_title), title(10022));
        assertNotNull(shadowOf(notifications()).getNotification(71001));

        call("memo/record", "presenceStop", null);
        runServices();
        // Stopping removes every notice and releases the wake lock taken at start.
        assertEquals(0, notifications().getActiveNotifications().length);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void captureLossCountsOnlyOwnedSessionsAfterTheConfirmDelay() {
        startApp();
        DartSide.Events presence = dart.listen("memo/record/presence", null);
        call("memo/record", "presenceStart", null);
        runServices();
        // Another app records (session 5) throughout; at arm ours has not shown up yet.
        mic(false, 5);
        call("memo/record", "presenceNoteBaseline", null);
        call("memo/record", "presenceArmCapture", null);
        // Ours (7) appears later and is adopted, 5 is not; a gap shorter than the confirm delay is no stop.
        mic(false, 5, 7);
        mic(false, 5);
        // Session 7 is gone for 300 ms and then back, which is under the confirm delay.
        clock(300);
        mic(false, 5, 7);
        clock(600);
        // Even 600 ms after 7's return no event came: the short gap did not count.
        assertTrue(presence.events.isEmpty());
        mic(false, 5);
        // Now 7 stays gone for 600 ms, past the confirm delay, so the delay lies above 300 ms and
        // at most at 600 ms.
        clock(600);
        await(() -> presence.events.contains(Map.of("captureStopped", true)));
        assertEquals(app.getString(R.string.listening_interrupted_title), title(10022));
        call("memo/record", "presenceStop", null);
        runServices();
    }

    @Test
    public void chronometerLeavesOutInterruptionsAndResetMovesTheNotice() {
        clock(3_600_000);
        startApp();
        call("memo/record", "presenceStart", null);
        runServices();
        clock(10_000);
        mic(true, 1);
        clock(5_000);
        // Released and silenced again: the pause still runs from the first interruption.
        mic(false, 1);
        mic(true, 1);
        clock(2_000);
        // 10 s recorded, then 5 s and 2 s counted as one interruption from the first silencing:
        // the chronometer must show 10 s, not 17.
        long since = System.currentTimeMillis();
        call("memo/record", "presenceClearInterrupted", null);
        runServices();
        assertChronometer(10, 10022, since);

        since = System.currentTimeMillis();
        // A session start 90 s back resets the clock to that, and the notice moves from 10022 to
        // 10023.
        call("memo/record", "presenceResetClock", Map.of("sessionStartMs", since - 90_000));
        await(() -> shadowOf(notifications()).getNotification(10023) != null);
        assertNull(shadowOf(notifications()).getNotification(10022));
        assertChronometer(90, 10023, since);
    }

    /** The notice's chronometer read `seconds` at some moment of the wall clock between `since` and now. */
    private void assertChronometer(int seconds, int id, long since) {
        // The chronometer counts from when, so it showed seconds at when + seconds × 1000; for
        // example when = since − 10000 with 10 seconds gives readAt = since, inside the window.
        long readAt = shadowOf(notifications()).getNotification(id).when + seconds * 1000L;
        assertTrue("chronometer read " + seconds + " s at " + readAt, readAt >= since && readAt <= System.currentTimeMillis());
    }

    /** Plays startService as the system: creates the service once, hands it each command, destroys it when it stops itself. */
    private void runServices() {
        Intent intent;
        // Every startService since the last call has queued an intent; all are delivered in order.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Built once, with the first intent, then reused for every later command.
            if (service == null) service = Robolectric.buildService(RecordingPresenceService.class, intent).create();
            service.withIntent(intent).startCommand(0, 0);
            // After stopSelf the service is destroyed, as the system would do.
            if (shadowOf(service.get()).isStoppedBySelf()) service.destroy();
        }
    }

    /** The phone's recording sessions (all silenced or not), as every context's AudioManager reports them. */
    private void mic(boolean silenced, int... sessions) {
        AudioFormat format = new AudioFormat.Builder().build();
        List<AudioRecordingConfiguration> configs = new ArrayList<>();
        for (int session : sessions) {
            // Each session id becomes one MIC configuration; only the silenced flag differs
            // between calls.
            configs.add(new AudioRecordingConfiguration(0, session, MediaRecorder.AudioSource.MIC, format, format, 0,
                    "com.jalverex.memo", 0, silenced, MediaRecorder.AudioSource.MIC, new AudioEffect.Descriptor[0], new AudioEffect.Descriptor[0]));
        }
        // Both managers get the same list, but only the service's is told to notify its recording
        // callbacks, the true argument.
        shadowOf(controller.get().getSystemService(AudioManager.class)).setActiveRecordingConfigurations(configs, false);
        shadowOf(service.get().getSystemService(AudioManager.class)).setActiveRecordingConfigurations(configs, true);
        // Runs the callbacks posted to the main looper, so the service has reacted before the test
        // goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clock(long ms) {
        // Moves the main looper's clock by ms and runs every task due in that span, such as a
        // pending confirm delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private NotificationManager notifications() {
        return app.getSystemService(NotificationManager.class);
    }

    private CharSequence title(int id) {
        return shadowOf(notifications()).getNotification(id).extras.getCharSequence(Notification.EXTRA_TITLE);
    }
}
