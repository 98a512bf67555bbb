// Stand-in for the Flutter engine's MethodChannel.Result (outside code that can't be had here); another name of e5.MethodResult.
package messaging;

public interface ReplySink extends bridge.CallResult {
}
