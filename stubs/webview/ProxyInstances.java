// Stand-in for a web-view plugin's internals; only unreachable code uses it.
package webview;

public class ProxyInstances {
    public boolean contains(Object instance) {
        return false;
    }
}
