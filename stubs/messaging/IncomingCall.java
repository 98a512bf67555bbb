// Stand-in for the Flutter engine's MethodCall (outside code that can't be had here); another name of channel.MethodCall.
package messaging;

public class IncomingCall extends CallRequest {
    public IncomingCall(String method, Object arguments) {
        super(method, arguments);
    }
}
