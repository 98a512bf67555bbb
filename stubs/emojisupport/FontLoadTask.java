// Stand-in for the AndroidX EmojiCompat library's internals; only unreachable code uses it.
package emojisupport;

import android.content.Context;

public class FontLoadTask {
    public Context context;
}
