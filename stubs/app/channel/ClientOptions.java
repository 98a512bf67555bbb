// Stand-in for a plugin library internal; only unreachable code uses it.
package app.channel;

import java.util.Map;

public class ClientOptions {
    public String storageName;

    public ClientOptions(Map map) {}

    public boolean isKeyDeletionEnabled() {
        return false;
    }
}
