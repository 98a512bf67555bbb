// Stand-in for the AndroidX EmojiCompat library's internals; only unreachable code uses it.
package fontload;

public class FontMetadataLoader {
    public Object lock;
    public Object executor;
}
