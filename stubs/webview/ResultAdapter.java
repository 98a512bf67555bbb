// Stand-in for a web-view plugin's internals; only unreachable code uses it.
package webview;

public class ResultAdapter {
    public ResultAdapter(int kind, Object callback) {}
}
