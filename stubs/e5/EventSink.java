// Stand-in for the Flutter engine's EventChannel.EventSink (outside code that can't be had here).
package e5;

public interface EventSink {
    /**
     * Only success is declared here; Flutter's EventSink also has error and endOfStream.
     */
    void success(Object event);
}
