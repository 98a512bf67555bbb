/*
 * Static forwarder that passes one message unchanged to LoganPlugin.logFromNative, with no
 * formatting of its own.
 */
package logging;

import logan.plugin.LoganPlugin;

/**
 * Native log lines (WeChat share) go to the Logan log through LoganPlugin.
 */
public final class LogWriter {
    private LogWriter() {
    }

    public static void write(String message) {
        LoganPlugin.logFromNative(message);
    }
}
