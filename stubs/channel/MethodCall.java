// Stand-in for the Flutter engine's MethodCall (outside code that can't be had here); the one call class, its other names subclass it.
package channel;

import java.util.Map;

public class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The named entry of a Map argument; null when there are no arguments. */
    public Object argument(String key) {
        // Flutter also reads JSONObject arguments, but here they throw ClassCastException.
        return arguments == null ? null : ((Map<?, ?>) arguments).get(key);
    }
}
