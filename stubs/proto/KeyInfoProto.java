// Stand-in for the Tink crypto library's internals; only unreachable code uses it.
package proto;

import com.google.crypto.tink.shaded.protobuf.u_2;

public class KeyInfoProto {
    /**
     * Null here; a generated protobuf newBuilder() always returns a builder.
     */
    public static u_2 newBuilder() {
        return null;
    }

    public static void setTypeUrl(KeyInfoProto info, String url) {}

    public static void setStatus(KeyInfoProto info, KeyStatusProto status) {}

    public static void setOutputPrefixType(KeyInfoProto info, OutputPrefixProto type) {}

    public static void setKeyId(KeyInfoProto info, int id) {}
}
