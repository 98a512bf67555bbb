// Stand-in for the Umeng analytics SDK's UMConfigure (outside code that can't be had here).
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

/** Pre-init only notes the key and channel in the log; collection would start with init. */
public final class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    private UMConfigure() {
    }

    public static void preInit(Context context, String appkey, String channel) {
        Log.i("UMConfigure", "preInit key=" + appkey + " channel=" + channel);
    }

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        // Only logs; Umeng's init starts the SDK and its data collection.
        Log.i("UMConfigure", "init key=" + appkey + " channel=" + channel + " deviceType=" + deviceType);
    }
}
