// Stand-in for the ExoPlayer library's internals; only unreachable code uses it.
package exo;

public class PlayerEngine {
    public Object currentTimeline() {
        return null;
    }
}
