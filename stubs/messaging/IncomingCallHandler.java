// Stand-in for the Flutter engine's MethodChannel.IncomingMethodCallHandler (outside code that can't be had here).
package messaging;

import android.util.Log;

import app.channel.ReplyHandler;

import java.nio.ByteBuffer;

import reply.BinaryReply;

/** Decodes a call from Dart and hands it to the channel's handler with a ReplyHandler that encodes the answer. */
public final class IncomingCallHandler implements MessageBus.Handler {
    public final CallChannel channel;
    private final ChannelCallHandler handler;

    public IncomingCallHandler(CallChannel channel, ChannelCallHandler handler) {
        this.channel = channel;
        this.handler = handler;
    }

    @Override
    public void onMessage(ByteBuffer message, BinaryReply reply) {
        ReplyHandler result = new ReplyHandler(2, this, reply);
        try {
            handler.onMethodCall(channel.codec.decodeMethodCall(message), result);
        } catch (Exception e) {
            Log.e(channel.name, "the handler threw", e);
            // The trace goes in details here; Flutter sends null details plus a separate
            // stacktrace field.
            result.error("error", e.getMessage(), Log.getStackTraceString(e));
        }
    }
}
