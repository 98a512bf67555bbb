// Stand-in for the Tink crypto library's internals; only unreachable code uses it.
package proto;

import java.util.List;

public class KeysetProto {
    public int getPrimaryKeyId() {
        return 0;
    }

    /**
     * Null here; generated protobuf list getters never return null.
     */
    public List<KeysetKeyProto> getKeyList() {
        return null;
    }
}
