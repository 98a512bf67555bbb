// Stand-in for the Tink crypto library's internals; only unreachable code uses it.
package proto;

public class KeysetKeyProto {
    public KeysetKeyProto getKeyData() {
        return null;
    }

    /**
     * Null here; generated protobuf string getters never return null.
     */
    public String getTypeUrl() {
        return null;
    }

    public KeyStatusProto getStatus() {
        return null;
    }

    public OutputPrefixProto getOutputPrefixType() {
        return null;
    }

    public int getKeyId() {
        return 0;
    }
}
