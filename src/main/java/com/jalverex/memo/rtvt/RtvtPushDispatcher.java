/*
 * Receives RTVT server pushes and fans them out to up to three optional receivers that can be set
 * or replaced at any time. Temp and final recognition results first ping the utterance callback,
 * with no payload, then pass the full result to the listener. Relogin outcomes go to the relogin
 * callback if one is set, and otherwise to the listener. Each receiver is held in a volatile field
 * and read once into a local per push, so a concurrent setter cannot null it between the check and
 * the call.
 */
package com.jalverex.memo.rtvt;

import com.fpnn.rtvtsdk.RTVTPushProcessor;
import com.fpnn.rtvtsdk.RTVTStruct;

public class RtvtPushDispatcher extends RTVTPushProcessor {
    public interface Listener {
        void onRecognizedTemp(long streamId, long startTs, long endTs, String language, String text, long taskId);

        void onRecognizedFinal(long streamId, long startTs, long endTs, String language, String text, long taskId);

        void onRtvtReloginCompleted(boolean successful, RTVTStruct.RTVTAnswer answer, int reloginCount);
    }

    private volatile Listener listener;
    private volatile UtteranceCallback utteranceCallback;
    private volatile ReloginCallback reloginCallback;

    public interface UtteranceCallback {
        void onUtteranceFinal();
        void onUtteranceTemp();
    }

    public interface ReloginCallback {
        void onRtvtReloginCompleted(boolean successful, RTVTStruct.RTVTAnswer answer, int reloginCount);
    }

    /**
     * Passing null unregisters; pushes for an unset receiver are dropped.
     */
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
    public void recognizedTempResult(long streamId, long startTs, long endTs, long recTs, String language, String text, long taskId) {
        // recTs is not forwarded to either receiver.
        UtteranceCallback u = utteranceCallback;
        if (u != null) {
            u.onUtteranceTemp();
        }
        Listener l = listener;
        if (l != null) {
            l.onRecognizedTemp(streamId, startTs, endTs, language, text, taskId);
        }
    }

    @Override
    public void recognizedResult(long streamId, long startTs, long endTs, long recTs, String language, String text, long taskId) {
        UtteranceCallback u = utteranceCallback;
        if (u != null) {
            u.onUtteranceFinal();
        }
        Listener l = listener;
        if (l != null) {
            l.onRecognizedFinal(streamId, startTs, endTs, language, text, taskId);
        }
    }

    @Override
    public void reloginCompleted(boolean successful, RTVTStruct.RTVTAnswer answer, int reloginCount) {
        // A set relogin callback takes precedence, and the listener is then not told.
        ReloginCallback r = reloginCallback;
        if (r != null) {
            r.onRtvtReloginCompleted(successful, answer, reloginCount);
            return;
        }
        Listener l = listener;
        if (l != null) {
            l.onRtvtReloginCompleted(successful, answer, reloginCount);
        }
    }
}
