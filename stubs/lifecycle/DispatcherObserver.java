// Stand-in for an AndroidX Activity internal; only unreachable code uses it.
package lifecycle;

public class DispatcherObserver {
    public DispatcherObserver(int kind, Object dispatcher, Object activity) {}
}
