// Stand-in for the Tink crypto library's internals; only unreachable code uses it.
package proto;

import com.google.crypto.tink.shaded.protobuf.u_2;

public class KeysetInfoProto {
    /**
     * Null here; a generated protobuf newBuilder() always returns a builder.
     */
    public static u_2 newBuilder() {
        return null;
    }

    public static void setPrimaryKeyId(KeysetInfoProto info, int id) {}

    public static void addKeyInfo(KeysetInfoProto info, KeyInfoProto key) {}
}
