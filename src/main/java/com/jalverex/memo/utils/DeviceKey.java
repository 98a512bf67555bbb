/*
 * Keeps a PEM-encoded RSA key pair in the same "memo_device" preferences file that DeviceId uses,
 * under its own two keys. load returns both strings in a map keyed "publicKey" and "privateKey",
 * and save writes both back in one edit.
 */
package com.jalverex.memo.utils;

import android.content.Context;
import android.text.TextUtils;

import com.jalverex.memo.MemoApplication;

import java.util.HashMap;
import java.util.Map;

/** RSA public/private PEM stored in SharedPreferences. */
public final class DeviceKey {
    private static final String PREF = "memo_device";
    private static final String PUBLIC_KEY = "rsa_public_pem";
    private static final String PRIVATE_KEY = "rsa_private_pem";

    private DeviceKey() {
    }

    public static Map<String, String> load() {
        Context context = MemoApplication.getInstance();
        String publicKey = context.getSharedPreferences(PREF, Context.MODE_PRIVATE)
                .getString(PUBLIC_KEY, "");
        String privateKey = context.getSharedPreferences(PREF, Context.MODE_PRIVATE)
                .getString(PRIVATE_KEY, "");
        Map<String, String> params = new HashMap<>();
        // A missing key comes back as an empty string, so both map entries are always present and
        // neither is null.
        params.put("publicKey", TextUtils.isEmpty(publicKey) ? "" : publicKey);
        params.put("privateKey", TextUtils.isEmpty(privateKey) ? "" : privateKey);
        return params;
    }

    /**
     * Null arguments are stored as empty strings; apply writes to disk in the background, while
     * later reads of these preferences see the new values at once.
     */
    public static void save(String publicKey, String privateKey) {
        MemoApplication.getInstance().getSharedPreferences(PREF, Context.MODE_PRIVATE)
                .edit()
                .putString(PUBLIC_KEY, publicKey != null ? publicKey : "")
                .putString(PRIVATE_KEY, privateKey != null ? privateKey : "")
                .apply();
    }
}
