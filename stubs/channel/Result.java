// Stand-in for the Flutter engine's MethodChannel.Result (outside code that can't be had here); another name of e5.MethodResult.
package channel;

public interface Result extends e5.MethodResult {
}
