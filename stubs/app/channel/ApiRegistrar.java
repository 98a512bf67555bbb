// Stand-in for a web-view plugin's internal API registrar; only unreachable code uses it.
package app.channel;

import messaging.ChannelCodec;
import messaging.Codec;

public class ApiRegistrar {
    public Object instanceManager;
    public Object messenger;

    public Codec codec() {
        return null;
    }

    public ChannelCodec getCodec() {
        return null;
    }
}
