// Stand-in for a web-view plugin's internals; only unreachable code uses it.
package webview;

public class WebViewClientProxy {
    public static int code;
    public WebViewClientApi api;
}
