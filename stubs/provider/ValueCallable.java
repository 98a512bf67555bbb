// Stand-in for a plugin library internal; only unreachable code uses it.
package provider;

public interface ValueCallable {
    Object call() throws Exception;
}
