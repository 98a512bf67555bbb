// Stand-in for the ExoPlayer library's internals; only unreachable code uses it.
package timeline;

public class TimelinePeriod {}
