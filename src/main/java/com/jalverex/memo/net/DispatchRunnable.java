/*
 * Wraps one deferred call in a Runnable so it can be run later by whatever executes it. The
 * constructor that is used fixes kind, and run() casts target and payload back to the types that
 * constructor stored, then passes tag, code and payload to a static helper.
 */
package com.jalverex.memo.net;

import com.jalverex.memo.rtvt.RecordingForegroundService;

/**
 * 按 kind 分发：0 交给 ApiClient 回调，1 交给录音服务处理会话结果。
 */
public final class DispatchRunnable implements Runnable {
    /**
     * Set only by the constructors: 0 for the failure callback and 1 for the session result. run()
     * treats any value other than 0 as 1.
     */
    public final int kind;
    public final Object target;
    public final Object payload;
    public final int code;
    public final String tag;

    public DispatchRunnable(ApiCallback target, String tag, int code, String payload) {
        this.kind = 0;
        this.target = target;
        this.tag = tag;
        this.code = code;
        this.payload = payload;
    }

    public DispatchRunnable(RecordingForegroundService target, int code, String tag, MemoClient.Result payload) {
        this.kind = 1;
        this.target = target;
        this.code = code;
        this.tag = tag;
        this.payload = payload;
    }


    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ApiCallback callback = (ApiCallback) this.target;
                String err = (String) payload;
                ApiClient.invokeFailed(callback, tag, code, err);
                return;

            default:
                RecordingForegroundService recordingForegroundService = (RecordingForegroundService) this.target;
                MemoClient.Result result = (MemoClient.Result) payload;
                RecordingForegroundService.forwardMemoSessionReady(recordingForegroundService, code, tag, result);

        }
    }
}
