// Stand-in for the Flutter engine's BinaryMessenger interface (outside code that can't be had here).
package messaging;

import java.nio.ByteBuffer;

import reply.BinaryReply;

public interface MessageBus {
    /** Sends a message to Dart; callback (may be null) gets Dart's reply. */
    void send(String channel, ByteBuffer message, BinaryReply callback);

    /** Sets (or with null removes) the native handler for messages Dart sends on channel. */
    void setMessageHandler(String channel, Handler handler);

    interface Handler {
        void onMessage(ByteBuffer message, BinaryReply reply);
    }
}
