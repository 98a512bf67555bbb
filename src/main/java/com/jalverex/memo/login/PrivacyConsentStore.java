/*
 * Reads and writes the privacy consent flag in the preferences shared with Flutter, and starts the
 * SDKs gated on consent once the user agrees.
 */
package com.jalverex.memo.login;

import com.jalverex.memo.MemoApplication;
import com.jalverex.memo.store.FlutterLocalStore;

/**
 * 隐私协议同意状态，与 Flutter 侧共用 {@link FlutterLocalStore#PRIVACY_KEY}。
 */
public final class PrivacyConsentStore {

    private PrivacyConsentStore() {
    }

    public static boolean hasAgreed() {
        return FlutterLocalStore.prefs().getBoolean(FlutterLocalStore.PRIVACY_KEY, false);
    }

    /** 同意后立即启动隐私协议之后才允许启动的 SDK（重复调用无副作用）。 */
    public static void setAgreed(boolean agreed) {
        // apply writes to disk asynchronously, but the in-memory preferences see the new value at
        // once, so hasAgreed returns true immediately.
        FlutterLocalStore.prefs().edit().putBoolean(FlutterLocalStore.PRIVACY_KEY, agreed).apply();
        if (agreed) {
            MemoApplication.getInstance().startPostPrivacySdks();
        }
    }
}
