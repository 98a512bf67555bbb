// Stand-in for a secure-storage plugin internal; only unreachable code uses it.
package store;

public class PreferenceEditor {}
