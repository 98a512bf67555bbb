// Stand-in for the Flutter engine's EventChannel (outside code that can't be had here).
package androidx.lifecycle;

import e5.EventSink;
import e5.StreamHandler;

import messaging.CallChannel;
import messaging.MessageBus;

/** Dart's "listen" / "cancel" calls start and stop the stream; events go to Dart as success envelopes. */
public final class EventChannel extends CallChannel {
    private volatile EventSink activeSink;

    public EventChannel(MessageBus messenger, String name) {
        super(messenger, name);
    }

    public void setStreamHandler(StreamHandler handler) {
        setMethodCallHandler(handler == null ? null : (call, result) -> {
            if ("listen".equals(call.method)) {
                if (activeSink != null) handler.onCancel(null);
                EventSink sink = new EventSink() {
                    @Override
                    public void success(Object event) {
                        // A sink from an ended subscription sends nothing.
                        if (activeSink == this) messenger.send(name, codec.encodeSuccess(event), null);
                    }
                };
                activeSink = sink;
                // Flutter catches an exception from onListen, clears the sink and replies with an
                // error, but here the sink stays set.
                handler.onListen(call.arguments, sink);
                result.success(null);
            } else if ("cancel".equals(call.method)) {
                if (activeSink == null) {
                    result.error("error", "not listening", null);
                    return;
                }
                activeSink = null;
                handler.onCancel(call.arguments);
                result.success(null);
            } else {
                result.notImplemented();
            }
        });
    }
}
