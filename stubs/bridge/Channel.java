// Stand-in for the Flutter engine's MethodChannel (outside code that can't be had here); another name of messaging.CallChannel.
package bridge;

import messaging.CallChannel;
import messaging.MessageBus;

public class Channel extends CallChannel {
    public Channel(MessageBus messenger, String name) {
        super(messenger, name);
    }

    public void setCallHandler(CallHandler handler) {
        setMethodCallHandler(handler == null ? null : handler::onMethodCall);
    }
}
