/*
 * Returns the device's Android ID only after privacy consent; before consent it returns an empty
 * string and caches nothing, so a call made after consent still finds the ID. Lookups go from the
 * in-memory copy to the "memo_device" preferences file to the system setting.
 */
package com.jalverex.memo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.jalverex.memo.MemoApplication;
import com.jalverex.memo.login.PrivacyConsentStore;

/** Android ID, cached in memory and preferences once privacy consent is given. */
public final class DeviceId {
    private static final String PREF = "memo_device";
    private static final String KEY = "android_id";
    /**
     * An empty value means the ID is not loaded yet; volatile makes a value set on one thread
     * visible to others.
     */
    private static volatile String cached = "";

    private DeviceId() {
    }

    public static String get() {
        if (!PrivacyConsentStore.hasAgreed()) return "";
        if (!TextUtils.isEmpty(cached)) return cached;
        Context context = MemoApplication.getInstance();
        SharedPreferences prefs = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        String stored = prefs.getString(KEY, "");
        if (!TextUtils.isEmpty(stored)) {
            cached = stored;
            return cached;
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        cached = id != null ? id : "";
        // Only a non-empty ID is stored, so a missing ID is looked up in the system setting again
        // on the next call.
        if (!TextUtils.isEmpty(cached)) {
            prefs.edit().putString(KEY, cached).apply();
        }
        return cached;
    }
}
