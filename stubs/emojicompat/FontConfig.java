// Stand-in for the AndroidX EmojiCompat library's internals; only unreachable code uses it.
package emojicompat;

public class FontConfig {
    public Object loader;
}
