// Stand-in for a web-view plugin's internals; only unreachable code uses it.
package webview;

import app.channel.ProxyRegistrar;

public class WebViewClientApi {
    public ProxyRegistrar registrar;
}
