// Stand-in for the Flutter engine's FlutterPlugin (outside code that can't be had here).
package plugins;

public interface EnginePlugin {
    void onAttachedToEngine(PluginBinding binding);

    void onDetachedFromEngine(PluginBinding binding);
}
