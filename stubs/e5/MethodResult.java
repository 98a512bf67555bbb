// Stand-in for the Flutter engine's MethodChannel.Result (outside code that can't be had here); the root of every result name.
package e5;

public interface MethodResult {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
}
