// Stand-in for the Flutter engine's MethodCall (outside code that can't be had here); the decoded call, assignable to every call name.
package messaging;

public class ChannelCall extends IncomingCall {
    public ChannelCall(String method, Object arguments) {
        super(method, arguments);
    }
}
