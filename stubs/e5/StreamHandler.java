// Stand-in for the Flutter engine's EventChannel.StreamHandler (outside code that can't be had here).
package e5;

public interface StreamHandler {
    void onListen(Object arguments, EventSink events);

    void onCancel(Object arguments);
}
