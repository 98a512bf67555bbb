/*
 * Drives one-click login across three activities. Dart calls oneClickLogin on memo/auth,
 * MainActivity starts FusionHostActivity for a result, and the host starts the SDK's
 * LoginAuthActivity. The host's result is then handed back to MainActivity by hand before Dart's
 * reply is read. login, page and result must run in that order, because each uses the activity the
 * previous one stored in request and host. The tests cover a completed login, the phone fallback,
 * back, a rejected token, a missing SIM or consent, a second call, and init failure codes.
 */
package com.jalverex.memo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;

import com.alicom.fusion.auth.AlicomFusionBusiness;
import com.jalverex.memo.MemoTestBase;
import com.jalverex.memo.R;
import com.mobile.auth.gatewayauth.LoginAuthActivity;

import engine.DartSide;

import java.time.Duration;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** One-click login through the fusion page, and the ways it ends without a session. */
public class OneClickLoginTest extends MemoTestBase {
    /**
     * This is MainActivity's start request, kept so that result can deliver the host's result for
     * it.
     */
    private ShadowActivity.IntentForResult request;
    private ActivityController<FusionHostActivity> host;

    /** Alifusion is one per process: its scene ends with each test. */
    @After
    public void endScene() {
        Alifusion.INSTANCE.releaseHost(null, true);
    }

    @Test
    public void signsInThroughTheFusionPage() throws Exception {
        startApp();
        // Consent comes first; without it the login ends with privacy_required, as the last test
        // shows.
        call("memo/session", "setPrivacyAgreed", Map.of("agreed", true));
        call("memo/auth", "prefetchFusion", null);
        DartSide.Reply reply = login();
        LoginAuthActivity page = page();
        // The brand layout must sit in the PassThroughConstraintLayout overlay that the taps below
        // have to get through.
        assertTrue(page.findViewById(R.id.layout_brand).getParent() instanceof PassThroughConstraintLayout);
        // The user taps the login button through the overlay.
        View button = page.findViewById(R.id.authsdk_login_view);
        int[] at = new int[2];
        button.getLocationInWindow(at);
        // Down, then up, at the button's centre in window coordinates, sent to the decor view so
        // they pass every layer above the button.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            page.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis(), action, at[0] + button.getWidth() / 2f, at[1] + button.getHeight() / 2f, 0));
        }

        Map<?, ?> answer = result(reply);
        assertEquals(true, answer.get("ok"));
        assertEquals(false, answer.get("fallbackPhone"));
        assertEquals(0, answer.get("loginType"));
        // The uid in the answer's user JSON must match the session that restore reports as logged
        // in.
        String uid = new JSONObject((String) answer.get("user")).getString("uid");
        Map<?, ?> session = (Map<?, ?>) call("memo/session", "restore", null).value;
        assertEquals(true, session.get("loggedIn"));
        assertEquals(uid, session.get("uid"));
        // The host channel must have sent Dart a debugLog call with the argument start.
        assertTrue(dart.received("memo/auth/host").stream().anyMatch(c -> "debugLog".equals(c.method()) && "start".equals(c.arguments())));
    }

    @Test
    public void otherNumberFallsBackToPhoneAndBackCancels() {
        startApp();
        call("memo/session", "setPrivacyAgreed", Map.of("agreed", true));
        call("memo/auth", "prefetchFusion", null);
        DartSide.Reply reply = login();
        page();
        // tapOtherNumber returns true when a page was there to tap; the host then finishes with
        // fallbackPhone true.
        assertTrue(LoginAuthActivity.tapOtherNumber());
        Map<?, ?> answer = result(reply);
        assertEquals(false, answer.get("ok"));
        assertEquals(true, answer.get("fallbackPhone"));

        // Under predictive back (android:enableOnBackInvokedCallback) the system calls the
        // window's top back callback instead of onBackPressed: FusionBackGuard's.
        RuntimeEnvironment.getApplication().getApplicationInfo().setEnableOnBackInvokedCallback(true);
        reply = login();
        // The flag was set before this login, so the page is built with predictive back on, and
        // its top callback is invoked directly.
        page().getWindow().getDecorView().getViewRootImpl().getOnBackInvokedDispatcher().getTopCallback().onBackInvoked();
        answer = result(reply);
        assertEquals(false, answer.get("ok"));
        assertEquals(false, answer.get("fallbackPhone"));
        assertEquals(true, answer.get("exitApp"));
        assertEquals(false, ((Map<?, ?>) call("memo/session", "restore", null).value).get("loggedIn"));
    }

    @Test
    public void aRejectedVerifyTokenClosesThePage() throws Exception {
        startApp();
        call("memo/session", "setPrivacyAgreed", Map.of("agreed", true));
        call("memo/auth", "prefetchFusion", null);
        DartSide.Reply reply = login();
        page();
        // The account server restarts: it never issued the page's auth token, so it rejects the login.
        server.stop();
        // startServers makes a new server on a new port and repoints the config, so the old
        // server's token is unknown to the new one.
        startServers();
        assertTrue(LoginAuthActivity.tapLogin());
        await(() -> host.get().isFinishing());
        // The failure finishes the host and also closes the SDK page, so current is null.
        assertNull(LoginAuthActivity.current());
        assertEquals("VerifyResult not PASS", result(reply).get("error"));
    }

    @Test
    public void noSimNoConsentOrASecondCallEndWithoutPage() {
        startApp();
        // With slot 0 absent, the call answers at once and MainActivity starts no host activity.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimState(0, TelephonyManager.SIM_STATE_ABSENT);
        Map<?, ?> noSim = (Map<?, ?>) call("memo/auth", "oneClickLogin", Map.of("privacyChecked", true)).value;
        assertEquals(Map.of("ok", false, "fallbackPhone", true, "error", "no_sim"), noSim);
        assertNull(shadowOf(controller.get()).peekNextStartedActivityForResult());

        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimState(0, TelephonyManager.SIM_STATE_READY);
        // The SIM is ready but no consent is stored: the host still starts, then finishes with
        // privacy_required.
        assertEquals("privacy_required", result(login()).get("error"));

        // Two calls are sent without waiting: the first is answered replaced and the second is
        // still pending.
        DartSide.Reply first = dart.invokeMethod("memo/auth", "oneClickLogin", Map.of("privacyChecked", true));
        DartSide.Reply second = dart.invokeMethod("memo/auth", "oneClickLogin", Map.of("privacyChecked", true));
        await(() -> first.done);
        assertEquals("replaced", ((Map<?, ?>) first.value).get("error"));
        assertEquals(false, second.done);
    }

    @Test
    public void sdkCodesSortUnavailableFromUserLeave() {
        startApp();
        call("memo/session", "setPrivacyAgreed", Map.of("agreed", true));
        // A user-leave code is only logged: the warm-up stays waiting, so the login gets no page
        // and the watchdog ends it.
        AlicomFusionBusiness.failNextInit("400005");
        call("memo/auth", "prefetchFusion", null);
        await(() -> dart.received("memo/auth/host").stream().anyMatch(c -> String.valueOf(c.arguments()).startsWith("leave code=400005")));
        DartSide.Reply reply = login();
        // Eight seconds of looper time pass with no page, which is long enough for the login's
        // watchdog to end it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals("one_click_ui_timeout", result(reply).get("error"));

        // One-click login unavailable ends the login at once.
        AlicomFusionBusiness.failNextInit("600008");
        // The next init is set to fail before this login, so the host finishes without the
        // timeout.
        reply = login();
        assertEquals("one_click_unavailable 600008", result(reply).get("error"));
    }

    /** Dart asks for one-click login; Android starts the host activity MainActivity asked for. */
    private DartSide.Reply login() {
        DartSide.Reply reply = dart.invokeMethod("memo/auth", "oneClickLogin", Map.of("privacyChecked", true));
        // Waits until MainActivity has asked for an activity for result, then builds the host from
        // that intent.
        await(() -> shadowOf(controller.get()).peekNextStartedActivityForResult() != null);
        request = shadowOf(controller.get()).getNextStartedActivityForResult();
        host = Robolectric.buildActivity(FusionHostActivity.class, request.intent).setup();
        return reply;
    }

    /** The SDK's page, started from the host, as Android builds it. */
    private LoginAuthActivity page() {
        // Same for the SDK page: it is built from whatever the host asked to start.
        await(() -> shadowOf(host.get()).peekNextStartedActivityForResult() != null);
        return Robolectric.buildActivity(LoginAuthActivity.class, shadowOf(host.get()).getNextStartedActivityForResult().intent).setup().get();
    }

    /** When the host finishes, Android hands its result to MainActivity; Dart's answer. */
    private Map<?, ?> result(DartSide.Reply reply) {
        await(() -> host.get().isFinishing());
        // The handoff is done by hand: the host is paused once finishing, its code and intent go
        // to MainActivity's receiveResult for the stored request, it is stopped and destroyed, and
        // only then is Dart's reply awaited.
        host.pause();
        shadowOf(controller.get()).receiveResult(request.intent, shadowOf(host.get()).getResultCode(), shadowOf(host.get()).getResultIntent());
        host.stop().destroy();
        await(() -> reply.done);
        return (Map<?, ?>) reply.value;
    }
}
