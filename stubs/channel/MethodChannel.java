// Stand-in for the Flutter engine's MethodChannel (outside code that can't be had here); another name of messaging.CallChannel.
package channel;

import messaging.CallChannel;
import messaging.MessageBus;

public class MethodChannel extends CallChannel {
    public MethodChannel(MessageBus messenger, String name) {
        super(messenger, name);
    }
}
