// Stand-in for the Flutter engine's MethodChannel (outside code that can't be had here); another name of messaging.CallChannel.
package e5;

import messaging.CallChannel;
import messaging.MessageBus;

public class MethodChannel extends CallChannel {
    public MethodChannel(MessageBus messenger, String name) {
        super(messenger, name);
    }

    /** Calls method on the Dart side; callback (may be null) gets Dart's answer. */
    public void invokeMethod(String method, Object arguments, MethodResult callback) {
        messenger.send(name, codec.encodeMethodCall(method, arguments),
                callback == null ? null : reply -> codec.decodeEnvelope(reply, callback));
    }
}
