// Stand-in for EmojiCompat's metadata-load callback (outside code), as the unreachable async.DispatchRunnable names it.
package android.support.v4.media.session;

public abstract class b_2 {
    /** Reports a failed font-metadata load. */
    public abstract void R(Throwable error);
}
