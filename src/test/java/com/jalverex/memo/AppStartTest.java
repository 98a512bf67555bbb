/*
 * Robolectric tests of app startup through MemoTestBase. startApp launches the app, call invokes a
 * named method on a channel, and dart acts as the Dart side. The first test checks the splash hold
 * and one call per channel. The second checks that the device id and the post-privacy SDKs wait
 * for consent.
 */
package com.jalverex.memo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import engine.DartSide;

import java.util.Map;

import org.junit.Test;

/** Application and MainActivity start, every channel answers (version, build, channel), consent gates the SDKs. */
public class AppStartTest extends MemoTestBase {

    @Test
    public void startsHoldsSplashAndAnswersEveryChannel() {
        startApp();
        View content = controller.get().findViewById(android.R.id.content);
        // dispatchOnPreDraw answers true while the frame is held back.
        assertTrue(content.getViewTreeObserver().dispatchOnPreDraw());
        // Once Dart draws its first frame, the pre-draw check stops holding frames back.
        dart.drawFirstFrame();
        assertFalse(content.getViewTreeObserver().dispatchOnPreDraw());

        assertEquals("1.1.5", call("memo/device", "getVersion", null).value);
        assertEquals("80", call("memo/device", "getBuild", null).value);
        assertEquals("Home", call("memo/auth", "getChannel", null).value);
        assertEquals(false, call("memo/session", "privacyAgreed", null).value);
        assertEquals("IDLE", ((Map<?, ?>) call("memo/record", "state", null).value).get("state"));
        assertNotNull(call("memo/connect_events", "today", Map.of("source", "calendar")).value);
        assertNotNull(call("memo/logan", "activeBytes", null).value);
        DartSide.Events events = dart.listen("memo/record/events", null);
        // The record events stream sends its current state as its first event after listen.
        await(() -> !events.events.isEmpty());
        assertEquals("state", ((Map<?, ?>) events.events.get(0)).get("type"));
        DartSide.Events presence = dart.listen("memo/record/presence", null);
        await(() -> presence.listenReply.done);
        // The listen on presence succeeds with a null payload.
        assertEquals("success null", presence.listenReply.toString());
    }

    @Test
    public void consentGatesDeviceIdAndPostPrivacySdks() {
        startApp();
        // Before consent the device id is an empty string and no wxApi exists.
        assertEquals("", call("memo/device", "getId", null).value);
        assertNull(MemoApplication.wxApi);

        call("memo/session", "setPrivacyAgreed", Map.of("agreed", true));
        assertEquals("a1b2c3d4e5f60718", call("memo/device", "getId", null).value);
        // wxApi appears asynchronously after consent, so the test polls with await rather than
        // asserting at once.
        await(() -> MemoApplication.wxApi != null);
    }
}
