// Stand-in for the ExoPlayer library's internals; only unreachable code uses it.
package tracking;

import collect.FrozenList;

import media.PeriodId;

import playerapi.PlaybackHandle;

import timeline.TimelinePeriod;

public class PeriodQueueTracker {
    public Object queue;
    public Object playingPeriodId;
    public Object readingPeriodId;
    public Object currentPeriodId;
    public Object period;

    public static Object resolveCurrentPeriod(PlaybackHandle player, FrozenList queue, PeriodId playing,
            TimelinePeriod period) {
        // Always null; ExoPlayer searches the queue instead.
        return null;
    }

    public void refresh(Object timeline) {}
}
