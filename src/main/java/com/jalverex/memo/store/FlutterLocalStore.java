package com.jalverex.memo.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalverex.memo.MemoApplication;

/**
 * Access to the FlutterSharedPreferences file shared with Flutter.
 */
public final class FlutterLocalStore {
    /** Preferences file name. */
    public static final String PREF_NAME = "FlutterSharedPreferences";
    /** Prefix of keys stored by Flutter. */
    public static final String KEY_PREFIX = "flutter.";
    /**
     * The full on-disk key, with the "flutter." prefix that Flutter-side reads and writes expect.
     */
    public static final String PRIVACY_KEY = KEY_PREFIX + "KLDPrivacyPolicyAgreedKey";
    public static final String USER_KEY = KEY_PREFIX + "LDMemoLoginUserInfo";

    private FlutterLocalStore() {
    }

    /**
     * Looked up through the application instance on every call; no handle is kept here.
     */
    public static SharedPreferences prefs() {
        return MemoApplication.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
