// Stand-in for the Flutter engine's MethodChannel.MethodCallHandler (outside code that can't be had here).
package messaging;

public interface ChannelCallHandler {
    void onMethodCall(ChannelCall call, ChannelResult result);
}
