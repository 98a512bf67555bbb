// Stand-in for the Logan logging SDK's configuration (outside code that can't be had here).
package config;

/**
 * Settings of the shared log writer. This stand-in writes plain text, so cachePath, the
 * retention and the key and iv are kept but not used.
 */
public class LogConfig {
    public String cachePath;
    /** Directory of the day files. */
    public String logPath;
    /** A day file at or over this size takes no more lines. */
    public long maxFileSize;
    public long retentionMillis;
    public byte[] encryptKey;
    public byte[] encryptIv;
}
