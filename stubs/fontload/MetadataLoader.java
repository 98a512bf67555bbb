// Stand-in for the AndroidX EmojiCompat library's internals; only unreachable code uses it.
package fontload;

public interface MetadataLoader {
    void load(LoaderCallback callback);
}
