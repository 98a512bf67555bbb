// Stand-in for the AndroidX EmojiCompat library's internals; only unreachable code uses it.
package emojiconfig;

import android.content.Context;

import emojicompat.FontConfig;

public class DefaultConfigFactory {
    public static FontConfig create(Context context) {
        return null;
    }
}
