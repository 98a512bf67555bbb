// Stand-in for a plugin library internal; only unreachable code uses it.
package app.channel;

public class ChannelPlugin {
    public Object context;

    public static PluginClient createClient(ChannelPlugin plugin, ClientOptions options) {
        return null;
    }
}
