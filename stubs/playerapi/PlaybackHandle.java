// Stand-in for the ExoPlayer library's internals; only unreachable code uses it.
package playerapi;

public interface PlaybackHandle {}
