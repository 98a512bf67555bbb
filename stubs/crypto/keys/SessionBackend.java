// Stand-in for a crypto library internal; only unreachable code uses it.
package crypto.keys;

public class SessionBackend {}
