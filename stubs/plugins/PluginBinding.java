// Stand-in for the Flutter engine's FlutterPlugin.FlutterPluginBinding (outside code that can't be had here).
package plugins;

import android.content.Context;

import D0.BinaryMessenger;

public final class PluginBinding {
    /**
     * Public fields here; Flutter's binding offers getApplicationContext() and
     * getBinaryMessenger() instead.
     */
    public final Context applicationContext;
    public final BinaryMessenger messenger;

    public PluginBinding(Context applicationContext, BinaryMessenger messenger) {
        this.applicationContext = applicationContext;
        this.messenger = messenger;
    }
}
