// Stand-in for a plugin library internal; only unreachable code uses it.
package function;

public interface ValueConsumer {
    void accept(Object value);
}
