// Stand-in for an AndroidX WorkManager internal; only unreachable code uses it.
package work;

public class WorkProcessor {
    public void process(Object key, WorkSpec spec, WorkCallback callback) {}
}
