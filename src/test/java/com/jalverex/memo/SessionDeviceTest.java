/*
 * Tests the memo/session and memo/device channels as Dart calls them. Results are checked both in
 * the reply and in the FlutterSharedPreferences file, whose keys carry the flutter. prefix. Saving
 * a session stores the user JSON with loginType under USER_KEY; restore reads it back and clear
 * removes it. Consent is stored there too and decides whether prefetchFusion reaches Alifusion.
 * Device id and device keys are checked across simulated restarts by resetting DeviceId's private
 * cached field.
 */
package com.jalverex.memo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.jalverex.memo.login.Alifusion;
import com.jalverex.memo.utils.DeviceId;
import com.jalverex.memo.utils.LogUtils;

import engine.DartSide;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Session, privacy consent, device id, device keys, through the channels. */
public class SessionDeviceTest extends MemoTestBase {
    /**
     * This is the key as Flutter's shared_preferences plugin stores it, so Dart and native read
     * the same entry.
     */
    private static final String USER_KEY = "flutter.LDMemoLoginUserInfo";

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private Map<?, ?> session(String method, Object args) {
        return (Map<?, ?>) call("memo/session", method, args).value;
    }

    @Test
    public void savesRestoresAndClearsTheSession() throws Exception {
        startApp();
        // loginType is merged into the stored user JSON, while the reply gives loggedIn, token and
        // uid.
        Map<?, ?> saved = session("save", Map.of("user", "{\"uid\":\"u42\",\"token\":\"t-9\",\"nickname\":\"Ann\"}", "loginType", 4));
        assertEquals(true, saved.get("loggedIn"));
        assertEquals("t-9", saved.get("token"));
        assertEquals("u42", saved.get("uid"));
        JSONObject stored = new JSONObject(prefs("FlutterSharedPreferences").getString(USER_KEY, ""));
        assertEquals("Ann", stored.getString("nickname"));
        assertEquals(4, stored.getInt("loginType"));

        // restore answers the same map that save returned.
        assertEquals(saved, session("restore", null));

        Map<?, ?> cleared = session("clear", null);
        assertEquals(false, cleared.get("loggedIn"));
        // After clear the token is an empty string, not a missing entry.
        assertEquals("", cleared.get("token"));
        assertFalse(prefs("FlutterSharedPreferences").contains(USER_KEY));
    }

    @Test
    public void refusesMalformedUserJson() throws Exception {
        startApp();
        // commit, not apply, so the value is written before the channel reads it.
        prefs("FlutterSharedPreferences").edit().putString(USER_KEY, "{\"uid\":\"u7\",\"token\":\"tk\"}").commit();
        // A malformed user fails the call and leaves the stored session as it was.
        DartSide.Reply bad = call("memo/session", "save", Map.of("user", "{not json", "loginType", 4));
        assertEquals("error", bad.errorCode);
        assertEquals("u7", session("restore", null).get("uid"));

        // Broken stored JSON makes restore answer loggedIn false instead of failing the call.
        prefs("FlutterSharedPreferences").edit().putString(USER_KEY, "{broken").commit();
        assertEquals(false, session("restore", null).get("loggedIn"));
    }

    @Test
    public void consentIsStoredAndGatesFusionPrefetch() throws Exception {
        startApp();
        // Logging is enabled so that Alifusion's initAliFusion line reaches ShadowLog for
        // fusionInitialised; it is switched off again at the end.
        LogUtils.setEnabled(true);
        call("memo/auth", "prefetchFusion", null);
        // Before consent the warm-up stops at the gate, before it takes the page to set the SDK up on.
        Field page = Alifusion.class.getDeclaredField("activityRef");
        page.setAccessible(true);
        // activityRef is still null, which shows the first prefetch returned before taking the
        // page.
        assertNull(page.get(Alifusion.INSTANCE));

        call("memo/session", "setPrivacyAgreed", Map.of("agreed", true));
        assertEquals(true, call("memo/session", "privacyAgreed", null).value);
        assertTrue(prefs("FlutterSharedPreferences").getBoolean("flutter.KLDPrivacyPolicyAgreedKey", false));
        call("memo/auth", "prefetchFusion", null);
        // The second prefetch is awaited until initAliFusion is logged, and await fails after 10 s
        // if it never is.
        await(this::fusionInitialised);
        LogUtils.setEnabled(false);
    }

    /** Alifusion logs this once the server's fusion token is in and the SDK is being bound. */
    private boolean fusionInitialised() {
        return ShadowLog.getLogsForTag("Alifusion").stream().anyMatch(l -> l.msg.startsWith("initAliFusion"));
    }

    @Test
    public void deviceIdIsKeptAcrossRestarts() throws Exception {
        startApp();
        // The cache is reset before consent, so getId has to produce the id with no value held in
        // memory.
        newProcess();
        call("memo/session", "setPrivacyAgreed", Map.of("agreed", true));
        assertEquals("a1b2c3d4e5f60718", call("memo/device", "getId", null).value);
        // ANDROID_ID changes, yet after another reset getId still answers the first id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "00000000000000ff");
        newProcess();
        assertEquals("a1b2c3d4e5f60718", call("memo/device", "getId", null).value);
    }

    /** A new process holds no device id in memory. */
    private static void newProcess() throws Exception {
        Field cached = DeviceId.class.getDeclaredField("cached");
        cached.setAccessible(true);
        // The field is static, so it is set with a null target.
        cached.set(null, "");
    }

    @Test
    public void deviceKeysRoundTripAndNullClears() {
        startApp();
        call("memo/device", "saveDeviceKeys", Map.of("publicKey", "PUB-PEM", "privateKey", "PRIV-PEM"));
        assertEquals(Map.of("publicKey", "PUB-PEM", "privateKey", "PRIV-PEM"), call("memo/device", "loadDeviceKeys", null).value);
        assertEquals("PUB-PEM", call("memo/device", "devicePublicKey", null).value);

        // Null keys overwrite the saved pair with "".
        Map<String, Object> none = new HashMap<>();
        // Only publicKey is given, as null, and privateKey is left out; both load back as empty
        // strings.
        none.put("publicKey", null);
        call("memo/device", "saveDeviceKeys", none);
        assertEquals(Map.of("publicKey", "", "privateKey", ""), call("memo/device", "loadDeviceKeys", null).value);
        assertEquals("", call("memo/device", "devicePublicKey", null).value);
    }

}
