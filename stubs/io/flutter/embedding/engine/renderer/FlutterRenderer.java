// Stand-in for the Flutter engine's FlutterRenderer (outside code that can't be had here).
package io.flutter.embedding.engine.renderer;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class FlutterRenderer {
    private final Set<FlutterUiDisplayListener> listeners = new CopyOnWriteArraySet<>();
    private volatile boolean displaying;

    public void addIsDisplayingFlutterUiListener(FlutterUiDisplayListener listener) {
        listeners.add(listener);
        if (displaying) listener.onFlutterUiDisplayed();
    }

    public void removeIsDisplayingFlutterUiListener(FlutterUiDisplayListener listener) {
        listeners.remove(listener);
    }

    /** The Dart side drew its first frame. */
    public void onFirstFrame() {
        // Never cleared here; Flutter's renderer clears it and calls onFlutterUiNoLongerDisplayed
        // when rendering stops.
        displaying = true;
        for (FlutterUiDisplayListener listener : listeners) listener.onFlutterUiDisplayed();
    }
}
