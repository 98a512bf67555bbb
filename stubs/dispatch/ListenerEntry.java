// Stand-in for the ExoPlayer library's internals; only unreachable code uses it.
package dispatch;

import media.PeriodId;

public class ListenerEntry {
    public int windowIndex;
    public PeriodId periodId;
}
