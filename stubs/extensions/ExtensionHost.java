// Stand-in for the Flutter engine's FlutterLoader (outside code that can't be had here).
package extensions;

import android.app.Application;

public final class ExtensionHost {
    public Application application;

    /** startInitialization: the first call wins. */
    public void attach(Application application) {
        // No main-thread check, unlike FlutterLoader.
        if (this.application == null) this.application = application;
    }
}
