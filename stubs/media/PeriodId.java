// Stand-in for the ExoPlayer library's internals; only unreachable code uses it.
package media;

public class PeriodId {}
