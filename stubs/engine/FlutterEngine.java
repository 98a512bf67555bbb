// Stand-in for the Flutter engine's FlutterEngine (outside code that can't be had here).
package engine;

import android.content.Context;

import V4.DartExecutor;

import io.flutter.embedding.engine.renderer.FlutterRenderer;

import java.util.ArrayList;
import java.util.List;

import plugins.EnginePlugin;
import plugins.PluginBinding;

public class FlutterEngine {
    /** An engine the Dart side made ahead (DartSide.prepare); the next activity takes it. */
    static FlutterEngine prepared;

    public final DartSide dart;
    public final DartExecutor dartExecutor;
    public final FlutterRenderer renderer = new FlutterRenderer();
    private final PluginBinding binding;
    private final List<EnginePlugin> plugins = new ArrayList<>();

    public FlutterEngine(Context context) {
        dart = new DartSide(this);
        dartExecutor = new DartExecutor(dart);
        binding = new PluginBinding(context.getApplicationContext(), dartExecutor.binaryMessenger);
    }

    /** The prepared engine if there is one, else a new one. */
    public static FlutterEngine obtain(Context context) {
        FlutterEngine engine = prepared;
        prepared = null;
        return engine != null ? engine : new FlutterEngine(context);
    }

    /**
     * A repeated plugin class attaches again here; Flutter's registry skips it.
     */
    public void addPlugin(EnginePlugin plugin) {
        plugins.add(plugin);
        plugin.onAttachedToEngine(binding);
    }

    /**
     * Only plugins detach here; Flutter's destroy also frees the native engine.
     */
    public void destroy() {
        for (EnginePlugin plugin : plugins) plugin.onDetachedFromEngine(binding);
        plugins.clear();
    }
}
