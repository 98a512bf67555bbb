// Stand-in for a plugin library internal; only unreachable code uses it.
package app.channel;

public class PluginClient {
    public void execute(ClientOptions options, Object listener) {}
}
