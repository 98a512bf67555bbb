/*
 * Splits Umeng setup around consent: preInit runs with the app key and channel at startup, and the
 * full init with the phone device type runs once the user agrees.
 */
package com.jalverex.memo.login;

import android.app.Application;

import com.jalverex.memo.MemoApplication;
import com.jalverex.memo.config.ChannelConfig;
import com.umeng.commonsdk.UMConfigure;

/**
 * 友盟统计的合规初始化：同意隐私协议前只预初始化（不采集），同意后正式初始化。
 */
public final class UmengPrivacy {

    private static final String APP_KEY = "YOUR_UMENG_APP_KEY";

    private UmengPrivacy() {
    }

    /** Application.onCreate 中最先调用。 */
    public static void blockUntilConsent() {
        // Uses MemoApplication.getInstance, so the application instance must already be set when
        // this runs.
        UMConfigure.preInit(MemoApplication.getInstance(), APP_KEY, ChannelConfig.getChannel());
    }

    public static void onAgreed(Application application) {
        UMConfigure.init(application, APP_KEY, ChannelConfig.getChannel(), UMConfigure.DEVICE_TYPE_PHONE, "");
    }
}
