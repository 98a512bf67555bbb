// Stand-in for the Flutter engine's FlutterUiDisplayListener (outside code that can't be had here).
package io.flutter.embedding.engine.renderer;

public interface FlutterUiDisplayListener {
    void onFlutterUiDisplayed();

    void onFlutterUiNoLongerDisplayed();
}
