// Stand-in for a plugin library internal; only unreachable code uses it.
package provider;

public interface ValueProvider {
    Object get();
}
