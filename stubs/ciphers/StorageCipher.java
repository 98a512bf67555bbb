// Stand-in for a secure-storage plugin internal; only unreachable code uses it.
package ciphers;

import android.content.Context;

import javax.crypto.Cipher;

public class StorageCipher {
    public StorageCipher fromCipher(Context context, Cipher cipher) {
        return null;
    }

    public StorageCipher create(Context context, Object cipher) {
        return null;
    }

    public boolean keyStoreSupported() {
        return false;
    }

    public StorageCipher legacyKey(Context context) {
        return null;
    }

    public StorageCipher currentKey(Context context) {
        return null;
    }

    public Cipher createCipher(Context context) {
        return null;
    }

    public void delete() {}

    public void deleteKey(Context context) {}
}
