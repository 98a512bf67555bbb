/*
 * Finishes a biometric-backed storage migration after a prompt succeeds. Kind 0 decrypts the
 * backup data with the authenticated cipher, re-encrypts it with a newly created cipher, removes
 * the backup, updates algorithm markers, may delete old keys, and then swaps the storage's active
 * cipher. Any other kind decrypts the backup and starts a second prompt using the current key's
 * cipher. Outcomes go to nativeResult, and prompt failures are wrapped in a cancellation message.
 */
package app.channel;

import android.content.SharedPreferences;
import android.util.Log;

import backup.BackupHelper;

import ciphers.StorageCipher;

import store.PreferenceEditor;

import java.util.HashMap;

import javax.crypto.Cipher;

public final class MigrationCallback implements ResultCallback {
    public final Cipher cipher;
    public final PreferenceEditor editor;
    /**
     * 0 selects the single-prompt path; any other value selects the two-prompt path.
     */
    public final int kind;
    public final RequestDispatcher nativeResult;
    public final SecureStorage storage;
    public final SharedPreferences otherPreferences;
    public final SharedPreferences preferences;

    public MigrationCallback(SecureStorage storage, Cipher cipher, SharedPreferences preferences, SharedPreferences otherPreferences, PreferenceEditor editor, RequestDispatcher nativeResult, int kind) {
        this.kind = kind;
        this.storage = storage;
        this.cipher = cipher;
        this.preferences = preferences;
        this.otherPreferences = otherPreferences;
        this.editor = editor;
        this.nativeResult = nativeResult;
    }

    @Override
    public final void onSuccess(Object obj) {
        Cipher newCipher;
        Exception e;
        SecureStorage storage = this.storage;
        PreferenceEditor editor = this.editor;
        switch (this.kind) {
            case 0:
                BiometricCompat.checkAuthenticationResult(obj);
                try {
                    Log.d("FlutterSecureStorage", "Step 2/7: Decrypting all data from _BACKUP with saved biometric cipher...");
                    // Wraps the authenticated Cipher as a StorageCipher so that readAll can
                    // decrypt the stored values with it.
                    StorageCipher backupCipher = storage.cipherFactory.fromCipher(storage.context, this.cipher);
                    HashMap data = storage.readAll(this.preferences, backupCipher);
                    Log.d("FlutterSecureStorage", "Step 3/7: Initializing current non-biometric cipher...");
                    StorageCipher currentCipher = storage.cipherFactory.create(storage.context, null);
                    Log.d("FlutterSecureStorage", "Step 4/7: Encrypting all data with current cipher...");
                    // Re-encryption comes before the backup is deleted. If readAll, create or
                    // writeAll throws, control jumps to the catch while the backup is still in
                    // place.
                    SecureStorage.writeAll(data, this.preferences, currentCipher);
                    Log.d("FlutterSecureStorage", "Step 5/7: Deleting backup after successful re-encryption...");
                    BackupHelper.deleteBackup(this.preferences, this.otherPreferences, editor, storage.options.storageName);
                    Log.d("FlutterSecureStorage", "Step 6/7: Updating algorithm markers to current...");
                    storage.updateAlgorithmMarkers(editor);
                    Log.d("FlutterSecureStorage", "Step 7/7: Deleting old biometric AES key from Android KeyStore...");
                    // Key deletion runs only when the keystore is supported and the options allow
                    // it. A failure here is logged and does not fail the migration.
                    if (storage.cipherFactory.keyStoreSupported() && storage.options.isKeyDeletionEnabled()) {
                        try {
                            storage.cipherFactory.legacyKey(storage.context).delete();
                            backupCipher.deleteKey(storage.context);
                            Log.d("FlutterSecureStorage", "Old key deleted from KeyStore");
                        } catch (Exception e2) {
                            Log.w("FlutterSecureStorage", "Failed to delete old key from KeyStore (may not exist)", e2);
                        }
                    }
                    // The active cipher is switched only after all the persisted steps succeeded,
                    // so an earlier failure leaves the storage on its previous cipher.
                    storage.storageCipher = currentCipher;
                    Log.i("FlutterSecureStorage", "Biometric\u2192Non-biometric migration WITH BACKUP completed! Data no longer requires biometric authentication.");
                    this.nativeResult.onSuccess(null);
                    return;
                } catch (Exception e3) {
                    Log.e("FlutterSecureStorage", "Failed to complete migration after authentication", e3);
                    this.nativeResult.onError(e3);
                    return;
                }
            default:
                BiometricCompat.checkAuthenticationResult(obj);
                try {
                    Log.d("FlutterSecureStorage", "Step 2/8: Decrypting all data from _BACKUP with saved biometric cipher...");
                    StorageCipher backupCipher = storage.cipherFactory.fromCipher(storage.context, this.cipher);
                    HashMap data = storage.readAll(this.preferences, backupCipher);
                    // An empty map still goes on to the second prompt; this branch only changes
                    // the log line.
                    if (!data.isEmpty()) {
                        Log.i("FlutterSecureStorage", "Found " + data.size() + " items to migrate from _BACKUP keys");
                    } else {
                        Log.i("FlutterSecureStorage", "No data found in _BACKUP keys to migrate");
                    }
                    Log.d("FlutterSecureStorage", "Step 3/8: Getting current biometric cipher...");
                    Cipher current = storage.cipherFactory.currentKey(storage.context).createCipher(storage.context);
                    // A null cipher is turned into an exception so that the catch below reports it
                    // through nativeResult.
                    if (current == null) {
                        throw new Exception("Failed to get current biometric cipher");
                    }
                    Log.i("FlutterSecureStorage", "Authenticating with NEW biometric cipher to encrypt data...");
                    newCipher = current;
                    // No success is reported here. The second prompt's result goes to a
                    // RequestDispatcher that carries this callback, the new cipher, the decrypted
                    // map and the backup cipher.
                    storage.authenticate(newCipher, new RequestDispatcher(this, newCipher, data, backupCipher, 0));
                    return;
                } catch (Exception e4) {
                    e = e4;
                    Log.e("FlutterSecureStorage", "Failed after first authentication", e);
                    this.nativeResult.onError(e);
                    return;
                }
        }
    }

    @Override
    public final void onError(Exception exc) {
        switch (this.kind) {
            case 0:
                Log.e("FlutterSecureStorage", "Biometric authentication failed for migration", exc);
                // The original exception is kept as the cause, so the caller sees both the
                // cancellation message and the underlying error.
                this.nativeResult.onError(new Exception("Migration cancelled: Biometric authentication failed", exc));
                return;
            default:
                Log.e("FlutterSecureStorage", "First biometric authentication failed for migration", exc);
                this.nativeResult.onError(new Exception("Migration cancelled: First biometric authentication failed", exc));
                return;
        }
    }
}
