package com.jalverex.memo.rtvt;

import com.fpnn.rtvtsdk.RTVTPushProcessor;
import com.fpnn.rtvtsdk.RTVTStruct;

/**
 * Passes SDK pushes on to the registered callbacks. Each volatile field is read once into a local,
 * so a concurrent set to null cannot hit between the check and the call.
 */
public class RtvtPushDispatcher extends RTVTPushProcessor {
    public interface Listener {
        void onRecognizedTemp(long streamId, long arg1, long asrStreamId, String text, String lang, long endTs);

        void onRecognizedFinal(long streamId, long arg1, long asrStreamId, String text, String lang, long endTs);

        void onRtvtReloginCompleted(boolean autoLogin, RTVTStruct.RTVTAnswer answer, int errorCode);
    }

    private volatile Listener listener;
    private volatile UtteranceCallback utteranceCallback;
    private volatile ReloginCallback reloginCallback;

    public interface UtteranceCallback {
        void onUtteranceFinal();
        void onUtteranceTemp();
    }

    public interface ReloginCallback {
        void onRtvtReloginCompleted(boolean autoLogin, RTVTStruct.RTVTAnswer answer, int errorCode);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setUtteranceCallback(UtteranceCallback cb) {
        this.utteranceCallback = cb;
    }

    public void setReloginCallback(ReloginCallback cb) {
        this.reloginCallback = cb;
    }

    @Override
    public void recognizedTempResult(long streamId, long arg1, long asrStreamId, long arg3, String text, String lang, long endTs) {
        // The utterance callback runs before the listener, for both temporary and final results.
        UtteranceCallback u = utteranceCallback;
        if (u != null) {
            u.onUtteranceTemp();
        }
        Listener l = listener;
        if (l != null) {
            l.onRecognizedTemp(streamId, arg1, asrStreamId, text, lang, endTs);
        }
    }

    @Override
    public void recognizedResult(long streamId, long arg1, long asrStreamId, long arg3, String text, String lang, long endTs) {
        UtteranceCallback u = utteranceCallback;
        if (u != null) {
            u.onUtteranceFinal();
        }
        Listener l = listener;
        if (l != null) {
            l.onRecognizedFinal(streamId, arg1, asrStreamId, text, lang, endTs);
        }
    }

    @Override
    public void reloginCompleted(boolean autoLogin, RTVTStruct.RTVTAnswer answer, int errorCode) {
        // A set relogin callback takes the event exclusively; the listener sees it only when no
        // relogin callback is set.
        ReloginCallback r = reloginCallback;
        if (r != null) {
            r.onRtvtReloginCompleted(autoLogin, answer, errorCode);
            return;
        }
        Listener l = listener;
        if (l != null) {
            l.onRtvtReloginCompleted(autoLogin, answer, errorCode);
        }
    }
}
