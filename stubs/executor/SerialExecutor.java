// Stand-in for a plugin library internal; only unreachable code uses it.
package executor;

public class SerialExecutor {
    public void scheduleNext() {}
}
