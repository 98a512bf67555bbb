// Stand-in for a plugin library internal; only unreachable code uses it.
package listeners;

public class ClientListener {
    public ClientListener(Object task, Object client, Object options, int kind) {}
}
