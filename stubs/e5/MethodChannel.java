// Stand-in for the Flutter engine's MethodChannel (outside code that can't be had here); another name of messaging.CallChannel.
package e5;

import messaging.MessageBus;

public class MethodChannel extends r_2 {
    public MethodChannel(MessageBus messenger, String name) {
        super(messenger, name);
    }
}
