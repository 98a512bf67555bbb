/*
 * A second static entry point that passes a message unchanged to LoganPlugin.logFromNative.
 */
package logging;

import logan.plugin.LoganPlugin;

/**
 * Native log lines (process-exit trace) go to the Logan log through LoganPlugin.
 */
public final class NativeLog {
    private NativeLog() {
    }

    public static void write(String message) {
        LoganPlugin.logFromNative(message);
    }
}
