// Stand-in for an AndroidX WorkManager internal; only unreachable code uses it.
package jobs;

public class JobInfo {
    public Object key;
}
