// Stand-in for the Flutter engine's FlutterInjector (outside code that can't be had here).
package runtime;

import extensions.ExtensionHost;

public final class AppRuntime {
    private static final AppRuntime INSTANCE = new AppRuntime();

    public final ExtensionHost registry = new ExtensionHost();

    public static AppRuntime current() {
        return INSTANCE;
    }
}
