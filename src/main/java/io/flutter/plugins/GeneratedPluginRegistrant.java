/*
 * Registers the single Logan plugin with a FlutterEngine, logging the error instead of throwing if
 * registration fails.
 */
package io.flutter.plugins;

import android.util.Log;

import engine.FlutterEngine;

import logan.plugin.LoganPlugin;

/**
 * Registers the app's plugins with an engine; FlutterActivity's configureFlutterEngine calls it.
 * A plugin that fails to register is logged and skipped, so the others still register.
 */
public final class GeneratedPluginRegistrant {
    private static final String TAG = "GeneratedPluginRegistrant";

    public static void registerWith(FlutterEngine flutterEngine) {
        try {
            flutterEngine.addPlugin(new LoganPlugin());
        } catch (Exception e) {
            // Catching Exception lets engine setup continue; the stack trace goes to logcat under
            // TAG.
            Log.e(TAG, "Error registering plugin logan, logan.plugin.LoganPlugin", e);
        }
    }
}
