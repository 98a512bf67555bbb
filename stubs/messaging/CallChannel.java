// Stand-in for the Flutter engine's MethodChannel (outside code that can't be had here); every channel name extends it.
package messaging;

public class CallChannel {
    public final MessageBus messenger;
    public final String name;
    public final ChannelCodec codec = new ChannelCodec();

    public CallChannel(MessageBus messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(ChannelCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : new IncomingCallHandler(this, handler));
    }
}
