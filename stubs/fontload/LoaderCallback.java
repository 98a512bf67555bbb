// Stand-in for the AndroidX EmojiCompat library's internals; only unreachable code uses it.
package fontload;

public class LoaderCallback {
    public LoaderCallback(Object callback, Object executor) {}
}
