// Stand-in for the ExoPlayer library's internals; only unreachable code uses it.
package analytics;

import playerapi.PlaybackHandle;

import tracking.PeriodQueueTracker;

public class AnalyticsCollector {
    public PeriodQueueTracker queueTracker;
    public PlaybackHandle player;
}
