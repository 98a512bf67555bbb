// Stand-in for the Flutter engine's MethodChannel.MethodCallHandler (outside code that can't be had here).
package bridge;

public interface CallHandler {
    void onMethodCall(ChannelCall call, CallResult result);
}
