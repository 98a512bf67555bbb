// Stand-in for a secure-storage plugin internal; only unreachable code uses it.
package app.channel;

import android.content.Context;
import android.content.SharedPreferences;

import ciphers.StorageCipher;

import java.util.HashMap;

import javax.crypto.Cipher;

import store.PreferenceEditor;

public class SecureStorage {
    public StorageCipher cipherFactory;
    public Context context;
    public ClientOptions options;
    public StorageCipher storageCipher;

    public HashMap readAll(SharedPreferences preferences, StorageCipher cipher) {
        return null;
    }

    public static void writeAll(HashMap data, SharedPreferences preferences, StorageCipher cipher) {}

    public void updateAlgorithmMarkers(PreferenceEditor editor) {}

    public void authenticate(Cipher cipher, RequestDispatcher callback) {}
}
