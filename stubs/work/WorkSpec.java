// Stand-in for an AndroidX WorkManager internal; only unreachable code uses it.
package work;

public class WorkSpec {}
