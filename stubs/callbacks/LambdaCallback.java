// Stand-in for a web-view plugin internal; only unreachable code uses it.
package callbacks;

public class LambdaCallback {
    public LambdaCallback(int kind) {}
}
