// Stand-in for the Flutter engine's MethodCall (outside code that can't be had here); another name of channel.MethodCall.
package messaging;

public class CallRequest extends bridge.ChannelCall {
    public CallRequest(String method, Object arguments) {
        super(method, arguments);
    }
}
