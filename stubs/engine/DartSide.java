// Stand-in for the Dart side of the Flutter engine (outside code that can't be had here): what the example and tests call as Dart.
package engine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import messaging.ChannelCall;
import messaging.ChannelCodec;

import reply.BinaryReply;

/**
 * Dart's end of one engine. Everything goes through the codec as bytes and is delivered on the main
 * looper: after a call, idle the main looper (Robolectric: shadowOf(Looper.getMainLooper()).idle())
 * until the Reply is done.
 */
public final class DartSide {
    private static volatile DartSide current;

    public final FlutterEngine engine;
    /** Every method call the native side made on Dart (e.g. memo/auth/host debugLog), in order. */
    public final List<Received> received = new CopyOnWriteArrayList<>();
    private final ChannelCodec codec = new ChannelCodec();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, Events> streams = new ConcurrentHashMap<>();

    DartSide(FlutterEngine engine) {
        this.engine = engine;
        current = this;
    }

    /** The Dart side of the engine made last (the one MainActivity made). */
    public static DartSide current() {
        return current;
    }

    /** Makes an engine before the activity starts; the next BaseFlutterActivity uses it. */
    public static DartSide prepare(Context context) {
        FlutterEngine.prepared = new FlutterEngine(context);
        return FlutterEngine.prepared.dart;
    }

    public Reply invokeMethod(String channel, String method, Object arguments) {
        return invokeMethod(channel, method, arguments, null);
    }

    /** onReply (may be null) runs on the main looper when the answer arrives. */
    public Reply invokeMethod(String channel, String method, Object arguments, Consumer<Reply> onReply) {
        Reply reply = new Reply(onReply);
        engine.dartExecutor.dispatch(channel, codec.encodeMethodCall(method, arguments),
                answer -> main.post(() -> codec.decodeEnvelope(answer, reply)));
        return reply;
    }

    /** Subscribes to an event channel; its events collect in the returned Events. */
    public Events listen(String channel, Object arguments) {
        Events events = new Events(channel);
        streams.put(channel, events);
        events.listenReply = invokeMethod(channel, "listen", arguments);
        return events;
    }

    /** The calls the native side made on one channel. */
    public List<Received> received(String channel) {
        List<Received> calls = new ArrayList<>();
        for (Received call : received) if (call.channel().equals(channel)) calls.add(call);
        return calls;
    }

    /** Dart drew its first frame. */
    public void drawFirstFrame() {
        engine.renderer.onFirstFrame();
    }

    /** A message from the native side (runs on the main looper). */
    public void receive(String channel, ByteBuffer message, BinaryReply reply) {
        Events events = streams.get(channel);
        if (events != null) {
            codec.decodeEnvelope(message, events);
            reply.reply(null);
            return;
        }
        ChannelCall call = codec.decodeMethodCall(message);
        received.add(new Received(channel, call.method, call.arguments));
        reply.reply(codec.encodeSuccess(null));
    }

    public record Received(String channel, String method, Object arguments) {
    }

    /** Dart's view of a method call's answer. */
    public static final class Reply implements e5.MethodResult {
        private final Consumer<Reply> onReply;
        public volatile boolean done;
        public volatile Object value;
        public volatile String errorCode;
        public volatile String errorMessage;
        public volatile boolean notImplemented;

        Reply(Consumer<Reply> onReply) {
            this.onReply = onReply;
        }

        @Override
        public void success(Object result) {
            value = result;
            finish();
        }

        @Override
        public void error(String code, String message, Object details) {
            errorCode = code;
            errorMessage = message;
            finish();
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
            finish();
        }

        private void finish() {
            done = true;
            if (onReply != null) onReply.accept(this);
        }

        @Override
        public String toString() {
            return !done ? "pending" : notImplemented ? "notImplemented"
                    : errorCode != null ? "error " + errorCode + ": " + errorMessage : "success " + value;
        }
    }

    /** One event channel subscription. */
    public final class Events implements e5.MethodResult {
        public final String channel;
        public final List<Object> events = new CopyOnWriteArrayList<>();
        public volatile Reply listenReply;

        Events(String channel) {
            this.channel = channel;
        }

        /** Ends the subscription; the native side's onCancel runs. */
        public Reply cancel() {
            streams.remove(channel, this);
            return invokeMethod(channel, "cancel", null);
        }

        @Override
        public void success(Object event) {
            events.add(event);
        }

        /** The event channel stand-in sends no error or end-of-stream envelopes. */
        @Override
        public void error(String code, String message, Object details) {
        }

        @Override
        public void notImplemented() {
        }
    }
}
