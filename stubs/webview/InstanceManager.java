// Stand-in for a web-view plugin's internals; only unreachable code uses it.
package webview;

public class InstanceManager {
    public boolean containsInstance(Object instance) {
        return false;
    }
}
