/*
 * Builds a KeysetInfoProto summary from a KeysetProto: it copies the primary key ID, then adds one
 * KeyInfoProto per key with its type URL, status, output prefix type and key ID. Of the key data
 * only the type URL is read.
 */
package crypto.keys;

import com.google.crypto.tink.shaded.protobuf.u_2;

import java.nio.charset.Charset;

import proto.KeyInfoProto;
import proto.KeyStatusProto;
import proto.KeysetInfoProto;
import proto.KeysetKeyProto;
import proto.KeysetProto;
import proto.OutputPrefixProto;

/** Internal utility routines. */
public abstract class KeysetProtoConverter {

  public static final int KEY_VERSION = 0;

  static final Charset UTF_8 = Charset.forName("UTF-8");

  public static KeysetInfoProto convertKeyset(KeysetProto keyset) {
      u_2 keysetBuilder = KeysetInfoProto.newBuilder();
      // Each setter on the builder's instance b is preceded by a call to e(); the same pattern
      // repeats for every field below.
      keysetBuilder.e();
      KeysetInfoProto.setPrimaryKeyId((KeysetInfoProto) keysetBuilder.b, keyset.getPrimaryKeyId());

    for (KeysetKeyProto keysetKey : keyset.getKeyList()) {
      u_2 keyBuilder = KeyInfoProto.newBuilder();
      keyBuilder.e();
        KeyInfoProto.setTypeUrl((KeyInfoProto) keyBuilder.b, keysetKey.getKeyData().getTypeUrl());

      KeyStatusProto status = keysetKey.getStatus();
      keyBuilder.e();
        KeyInfoProto.setStatus((KeyInfoProto) keyBuilder.b, status);

      OutputPrefixProto outputPrefixType = keysetKey.getOutputPrefixType();
      keyBuilder.e();
        KeyInfoProto.setOutputPrefixType((KeyInfoProto) keyBuilder.b, outputPrefixType);

      keyBuilder.e();
        KeyInfoProto.setKeyId((KeyInfoProto) keyBuilder.b, keysetKey.getKeyId());

      KeyInfoProto key = (KeyInfoProto) keyBuilder.b();
        // Keys are appended in list order, so the output matches the input order; an empty key
        // list yields only the primary ID.
        keysetBuilder.e();
        KeysetInfoProto.addKeyInfo((KeysetInfoProto) keysetBuilder.b, key);
    }
    return (KeysetInfoProto) keysetBuilder.b();
  }
}
