// Stand-in for the Flutter engine's DartExecutor / DartMessenger (outside code that can't be had here): the one in-process binary messenger.
package V4;

import android.os.Looper;
import android.util.Log;

import D0.BinaryMessenger;

import engine.DartSide;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import messaging.MessageBus;

import reply.BinaryReply;

/** Carries bytes between native handlers and the Dart side; every message is delivered on the main looper. */
public final class DartExecutor implements BinaryMessenger {
    public final BinaryMessenger binaryMessenger = this;
    private final DartSide dart;
    private final Map<String, MessageBus.Handler> handlers = new ConcurrentHashMap<>();
    private final android.os.Handler main = new android.os.Handler(Looper.getMainLooper());

    public DartExecutor(DartSide dart) {
        this.dart = dart;
    }

    @Override
    public void setMessageHandler(String channel, MessageBus.Handler handler) {
        if (handler == null) handlers.remove(channel);
        else handlers.put(channel, handler);
    }

    /** Native to Dart. */
    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        // Delivery is posted to the main looper, so here a send from another thread works, while
        // Flutter's messenger requires the platform thread.
        main.post(() -> dart.receive(channel, message, callback == null ? reply -> { } : callback));
    }

    /** Dart to native: the channel's handler gets the message; without one Dart gets an empty reply. */
    public void dispatch(String channel, ByteBuffer message, BinaryReply reply) {
        main.post(() -> {
            MessageBus.Handler handler = handlers.get(channel);
            if (handler == null) {
                reply.reply(null);
                return;
            }
            try {
                handler.onMessage(message, reply);
            } catch (Exception e) {
                Log.e("DartExecutor", "the handler of " + channel + " threw", e);
                reply.reply(null);
            }
        });
    }
}
