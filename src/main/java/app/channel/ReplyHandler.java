/*
 * Adapts method-call replies to three targets chosen by mode. Mode 0 reposts each reply onto a
 * main-thread Handler for another ReplyHandler. Mode 1 stores restoration bytes or logs errors.
 * Any other mode encodes the reply with a channel codec and sends it as a binary reply. target and
 * callback must hold the objects each mode casts them to.
 */
package app.channel;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import async.PostTask;

import java.util.Objects;

import messaging.IncomingCallHandler;
import messaging.MethodResult;

import reply.BinaryReply;

import restoration.RestorationStore;

public final class ReplyHandler implements MethodResult {
    public final int mode;
    public final Object target;
    public final Object callback;

    /**
     * Mode 1 expects a RestorationStore and a byte array, and the other modes expect an
     * IncomingCallHandler and a BinaryReply.
     */
    public ReplyHandler(int mode, Object target, Object callback) {
        this.mode = mode;
        this.target = target;
        this.callback = callback;
    }

    /**
     * In mode 0, replies are posted to a main-looper Handler, and errors then reach the wrapped
     * handler through TaskRunnable case 0.
     */
    public ReplyHandler(ReplyHandler callback) {
        this.mode = 0;
        this.target = new Handler(Looper.getMainLooper());
        this.callback = callback;
    }

    private final void noOp() {}

    public final void reply(Object object) {
        success(object);
    }

    public final void replyNotImplemented() {
        notImplemented();
    }

    @Override
    public final void success(Object object) {
        switch (mode) {
            case 0:
                ((Handler) this.target).post(new PostTask(2, this, object));
                return;
            // The stored bytes are the callback given at construction; the object passed in is
            // ignored.
            case 1:
                ((RestorationStore) this.target).data = (byte[]) this.callback;
                return;
            default:
                ((BinaryReply) this.callback).reply(((IncomingCallHandler) this.target).channel.codec.encodeSuccess(object));
                return;
        }
    }

    @Override
    public final void notImplemented() {
        switch (mode) {
            case 0:
                Handler handler = (Handler) this.target;
                ReplyHandler next = (ReplyHandler) this.callback;
                // A null wrapped handler throws here, before anything is posted.
                Objects.requireNonNull(next);
                handler.post(new ReplyTask(0, next));
                return;
            case 1:
                return;
            default:
                ((BinaryReply) this.callback).reply(null);
                return;
        }
    }

    @Override
    public final void error(String errorCode, String errorMessage, Object errorDetails) {
        switch (mode) {
            case 0:
                ((Handler) this.target).post(new TaskRunnable(this, errorCode, errorMessage, errorDetails, 0));
                return;
            case 1:
                Log.e("RestorationChannel", "Error " + errorCode + " while sending restoration data to framework: " + errorMessage);
                return;
            default:
                ((BinaryReply) this.callback).reply(((IncomingCallHandler) this.target).channel.codec.encodeError(errorCode, errorMessage, errorDetails));
                return;
        }
    }
}
