// Stand-in for the Flutter engine's MethodCall (outside code that can't be had here); another name of channel.MethodCall.
package bridge;

public class ChannelCall extends channel.MethodCall {
    public ChannelCall(String method, Object arguments) {
        super(method, arguments);
    }
}
