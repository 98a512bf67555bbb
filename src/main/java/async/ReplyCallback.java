/*
 * OneShotCallback that also keeps the IncomingCall it answers; replies use the inherited complete
 * and fail.
 */
package async;

import app.channel.ReplyHandler;

import messaging.IncomingCall;

public final class ReplyCallback extends OneShotCallback {
    public final IncomingCall call;

    public ReplyCallback(IncomingCall call, final ReplyHandler callback) {
        super(callback);
        this.call = call;
    }
}
