// Stand-in for the Flutter engine's BinaryMessenger.BinaryReply (outside code that can't be had here).
package reply;

import java.nio.ByteBuffer;

public interface BinaryReply {
    /** null means "no handler / not implemented". */
    void reply(ByteBuffer reply);
}
