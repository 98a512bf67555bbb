// Stand-in for the ExoPlayer library's internals; only unreachable code uses it.
package exo;

import analytics.AnalyticsCollector;

public class PlayerListenerBridge {
    public AnalyticsCollector analyticsCollector;
}
