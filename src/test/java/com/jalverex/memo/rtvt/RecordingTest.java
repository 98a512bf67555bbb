/*
 * Runs RecordingForegroundService through the memo/record channel with a fake microphone, the
 * RTVTClient test double and the test server. memo/record/events is followed with a shared cursor,
 * so each awaited event is taken once and in order. A started recording streams frames to the
 * speech server, turns recognised text into temp and final events, and on stop or a silenced mic
 * uploads its segment and ends the memo session. Failures are driven by RTVTClient's static error
 * codes and by the token saved for the user.
 */
package com.jalverex.memo.rtvt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;
import android.media.MediaRecorder;
import android.media.audiofx.AudioEffect;

import com.fpnn.rtvtsdk.RTVTClient;
import com.jalverex.memo.MemoTestBase;
import com.jalverex.memo.R;
import com.jalverex.memo.net.SessionManager;
import com.jalverex.memo.record.OpusSegmentRecorder;

import engine.DartSide;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowSystemClock;

/** memo/record start / stop / state and memo/record/events through the recording service. */
public class RecordingTest extends MemoTestBase {
    private Application app;
    private ServiceController<RecordingForegroundService> service;
    private DartSide.Events events;
    /**
     * Index into events.events of the first event next() has not yet looked at; it only grows
     * within a test.
     */
    private int seen;

    @Before
    public void microphoneHearsATone() {
        app = RuntimeEnvironment.getApplication();
        // 20 ms of a tone every 20 ms; the phone's clock moves on with it.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int length, boolean blocking) {
                // Odd bytes get 0x20 or 0xe0, switching every 16 bytes, while even bytes are left
                // as they are; every read is pure tone.
                for (int i = 0; i < length; i += 2) buffer[offset + i + 1] = (byte) (i % 32 < 16 ? 0x20 : 0xe0);
                try {
                    // At 32 bytes per ms a 640-byte read is 20 ms. The sleep keeps the capture
                    // thread to real time, and the shadow clock is moved by the same amount so
                    // frame timestamps keep pace.
                    Thread.sleep(length / 32);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                ShadowSystemClock.advanceBy(Duration.ofMillis(length / 32));
                return length;
            }
        });
    }

    @After
    public void serverAcceptsAgain() throws Exception {
        drainUploadQueue();
        // These codes are static, so they are reset here; otherwise one test's refusal would
        // refuse the next test's login or stream.
        RTVTClient.loginErrorCode = 0;
        RTVTClient.streamErrorCode = 0;
        SessionManager.clear();
    }

    @Test
    public void recordingSendsTextEventsAndUploadsItsSegmentOnStop() throws Exception {
        String sid = recordingStarted();
        long stream = RTVTClient.serverActiveStreamId();
        // Text is pushed only after audio has flowed: ten frames reached the active stream.
        await(() -> RTVTClient.serverFramesReceived(stream) >= 10);
        assertTrue(RTVTClient.serverPushRecognized(false, "hel"));
        assertEquals("hel", next("type", "temp").get("text"));
        RTVTClient.serverPushRecognized(true, "hello");
        assertEquals("hello", next("type", "final").get("text"));

        record("stop");
        // An empty recordings directory means the segment was completed and its files removed.
        await(() -> server.isEnded(sid) && OpusSegmentRecorder.recordingsDir(app).list().length == 0);
        List<byte[]> uploads = server.uploads(sid);
        assertEquals(1, uploads.size());
        // "OggS" opens every Ogg page, so the upload is an Ogg file.
        assertEquals("OggS", new String(uploads.get(0), 0, 4, StandardCharsets.US_ASCII));
        assertEquals("IDLE", ((Map<?, ?>) call("memo/record", "state", null).value).get("state"));
    }

    @Test
    public void startFailsOnRefusalsAndRenewsATokenTheSpeechServerNoLongerKnows() throws Exception {
        startApp();
        events = dart.listen("memo/record/events", null);
        record("start");
        // RECORD_AUDIO is not granted yet, so the first start fails on the permission.
        assertEquals(app.getString(R.string.record_permission_denied), next("type", "startFailed").get("message"));

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // A token the server never issued: the RTVT token API refuses it.
        SessionManager.saveFromAccount(new JSONObject().put("uid", "7001").put("token", "forged"), 4);
        record("start");
        assertEquals(app.getString(R.string.record_start_failed), next("type", "startFailed").get("message"));

        signIn();
        // The speech server refuses the login with 800001, which reaches Dart as "login refused".
        RTVTClient.loginErrorCode = 800001;
        record("start");
        assertEquals("login refused", next("type", "startFailed").get("message"));

        RTVTClient.loginErrorCode = 0;
        RTVTClient.streamErrorCode = 800002;
        record("start");
        assertEquals("stream refused", next("type", "startFailed").get("message"));
        // After the refused stream the state falls back to IDLE.
        assertEquals("IDLE", next("type", "state").get("state"));

        // The servers restart: the speech client's login token is one they never issued. The stream
        // is refused once, a new token is fetched and the recording starts.
        RTVTClient.streamErrorCode = 0;
        server.stop();
        startServers();
        signIn();
        record("start");
        next("state", "RECORDING");
        record("stop");
        // The first session on the restarted server must end after the stop, which proves the
        // recording really ran.
        await(() -> server.isEnded(server.sessionIds().get(0)));
    }

    @Test
    public void silencedMicrophoneStopsTheRecording() throws Exception {
        String sid = recordingStarted();
        AudioFormat format = new AudioFormat.Builder().build();
        // Another app takes the microphone: the system silences this app's capture.
        shadowOf(app.getSystemService(AudioManager.class)).setActiveRecordingConfigurations(List.of(new AudioRecordingConfiguration(0, 1,
                MediaRecorder.AudioSource.MIC, format, format, 0, app.getPackageName(), 0, true, MediaRecorder.AudioSource.MIC,
                new AudioEffect.Descriptor[0], new AudioEffect.Descriptor[0])), true);
        Map<?, ?> stopped = next("type", "stopped");
        assertEquals(app.getString(R.string.record_mic_unavailable), stopped.get("message"));
        assertEquals(true, stopped.get("fromError"));
        // What was recorded is still uploaded and the session ended.
        await(() -> server.isEnded(sid) && OpusSegmentRecorder.recordingsDir(app).list().length == 0);
    }

    @Test
    public void micFramesThatSpanTwoReadsKeepTheirBytes() {
        // Reads of 1000 bytes, each filled with its own number: every other frame spans two reads.
        AtomicInteger reads = new AtomicInteger();
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int length, boolean blocking) {
                // Each read writes 1000 bytes, whatever length is asked for, all equal to the
                // read's index: read 0 is all 0 and read 1 is all 1.
                Arrays.fill(buffer, offset, offset + 1000, (byte) reads.getAndIncrement());
                return 1000;
            }
        });
        List<byte[]> frames = new CopyOnWriteArrayList<>();
        // The recorder is used directly, without the service. The callback adds frames while await
        // reads the list, so a concurrent list is used.
        PcmMicRecorder mic = new PcmMicRecorder();
        mic.setCallback((frame, ts) -> frames.add(frame));
        assertEquals("", mic.start());
        await(() -> frames.size() >= 20);
        mic.stop();
        for (int i = 0; i < 20 * PcmMicRecorder.FRAME_BYTES; i++) {
            // Taking the 20 frames as one stream, byte i must hold i / 1000, the read it came
            // from. For example byte 1500 lies in read 1 whichever frame holds it, so a frame
            // spanning two reads must show both values in order.
            assertEquals("byte " + i, i / 1000, frames.get(i / PcmMicRecorder.FRAME_BYTES)[i % PcmMicRecorder.FRAME_BYTES]);
        }
    }

    /** Signed in with the microphone granted, Dart starts a recording; returns its memo session. */
    private String recordingStarted() throws Exception {
        startApp();
        signIn();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        events = dart.listen("memo/record/events", null);
        record("start");
        // Once RECORDING arrives, the server's first session id is the one this recording opened.
        next("state", "RECORDING");
        return server.sessionIds().get(0);
    }

    private void signIn() throws Exception {
        // A token freshly issued by the current server, so a restarted server needs this called
        // again.
        SessionManager.saveFromAccount(new JSONObject().put("uid", "7001").put("token", server.issueUserToken("7001")), 4);
    }

    /** Dart calls memo/record METHOD; Android creates the service on its first start and hands it the intent. */
    private void record(String method) {
        call("memo/record", method, null);
        // The call left a started-service intent, which is taken here as the system would.
        Intent intent = shadowOf(app).getNextStartedService();
        // A service that stopped itself is destroyed and forgotten, so the next start builds a new
        // one, as Android does after stopSelf.
        if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
            service.destroy();
            service = null;
        }
        // Built with the intent on its first start; then every intent is delivered as a start
        // command.
        if (service == null) service = Robolectric.buildService(RecordingForegroundService.class, intent).create();
        service.withIntent(intent).startCommand(0, 0);
    }

    /** The next memo/record/events event whose key has this value. */
    private Map<?, ?> next(String key, Object value) {
        await(() -> {
            // Events before seen were already taken or passed over, so only new ones are searched,
            // and ones that don't match are skipped for good.
            for (; seen < events.events.size(); seen++) {
                if (value.equals(((Map<?, ?>) events.events.get(seen)).get(key))) return true;
            }
            return false;
        });
        // seen stopped on the match, so it is returned and passed. For example with events [state
        // RECORDING, type temp] and seen 0, next("type", "temp") skips 0, returns 1 and leaves
        // seen at 2.
        return (Map<?, ?>) events.events.get(seen++);
    }
}
