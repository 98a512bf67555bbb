/*
 * Holds a shared list of KMS clients and picks one for a key URI.
 */
package crypto.keys;

import java.security.GeneralSecurityException;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import kms.KeystoreKmsClient;

/** Registry of KMS clients. */
public abstract class KmsClientRegistry {

  public static final CopyOnWriteArrayList<KeystoreKmsClient> kmsClients =
      new CopyOnWriteArrayList<>();

  public static KeystoreKmsClient getKmsClient(final String uri) throws GeneralSecurityException {
    for (final KeystoreKmsClient candidate : kmsClients) {
      if (uri.toLowerCase(Locale.US).startsWith("android-keystore://")) {
        return candidate;
      }
    }
    throw new GeneralSecurityException("No KMS client does support: " + uri);
  }
}
