// Stand-in for an AndroidX Activity internal; only unreachable code uses it.
package activity;

public interface LifecycleActivity {}
