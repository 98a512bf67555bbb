/*
 * Drives OpusSegmentRecorder with hand-fed 640-byte PCM frames and reads the open segment's seq
 * from the single ".tmp" file in the recordings directory. The clock moves only in minutes() and
 * the one advanceBy, never inside hear, so every check sees an exact segment age.
 */
package com.jalverex.memo.record;

import static org.junit.Assert.assertEquals;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/** OpusSegmentRecorder's cuts: past 30 minutes on 2 s of silence or an idle result, at 35 minutes always. */
@RunWith(RobolectricTestRunner.class)
public class SegmentCutTest {
    private final OpusSegmentRecorder recorder = new OpusSegmentRecorder();
    private final byte[] speech = new byte[640];

    @Test
    public void cutsPast30MinutesOnSilenceOrIdleResultAndAt35Minutes() {
        // Each odd byte, the high byte of a little-endian 16-bit sample, switches between 0x20 and
        // 0xe0 every 8 samples, about ±8192, while the even bytes stay 0.
        for (int i = 0; i < speech.length; i += 2) speech[i + 1] = (byte) (i % 32 < 16 ? 0x20 : 0xe0);
        recorder.attach(RuntimeEnvironment.getApplication());
        recorder.start("", System.currentTimeMillis());
        minutes(29);
        hear(speech, 1);
        // 100 silent frames make the 2 s of silence, so each frame counts as 20 ms; at 29 minutes
        // no cut is due yet.
        hear(new byte[640], 100);
        assertEquals(0, openSeq());

        minutes(1);
        hear(speech, 1);
        hear(new byte[640], 99);
        assertEquals(0, openSeq());
        hear(new byte[640], 1);
        // The 100th silent frame completes 2 s at 30 minutes, closing seq 0 and opening seq 1.
        assertEquals(1, openSeq());

        minutes(35);
        hear(speech, 1);
        // Segment 1 opened at 30 minutes and is now 35 minutes old, so a single frame of speech
        // cuts it with no silence.
        assertEquals(2, openSeq());

        // A final result 1 s old with no temp result since: 400 ms of silence are enough.
        minutes(30);
        recorder.onUtteranceTemp();
        recorder.onUtteranceFinal();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        hear(new byte[640], 19);
        assertEquals(2, openSeq());
        hear(new byte[640], 1);
        // 19 frames are 380 ms, and the 20th reaches 400 ms.
        assertEquals(3, openSeq());
        recorder.stop();
    }

    private static void minutes(int n) {
        ShadowSystemClock.advanceBy(Duration.ofMinutes(n));
    }

    private void hear(byte[] frame, int frames) {
        for (int i = 0; i < frames; i++) recorder.onPcmFrame(frame, System.currentTimeMillis());
    }

    /** The seq of the segment being written ("s…_pSEQ_….opus.tmp"). */
    private static int openSeq() {
        String[] open = OpusSegmentRecorder.recordingsDir(RuntimeEnvironment.getApplication()).list((d, name) -> name.endsWith(".tmp"));
        assertEquals(1, open.length);
        // For example "s1_p3_1.opus.tmp" splits on "_p" into "3_1.opus.tmp", whose part before "_"
        // gives 3.
        return Integer.parseInt(open[0].split("_p")[1].split("_")[0]);
    }
}
