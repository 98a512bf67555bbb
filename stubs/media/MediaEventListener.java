// Stand-in for the ExoPlayer library's internals; only unreachable code uses it.
package media;

public interface MediaEventListener {
    void onLoadEvent(int windowIndex, PeriodId periodId, LoadInfo info);
}
