// Stand-in for a secure-storage plugin internal; only unreachable code uses it.
package backup;

import android.content.SharedPreferences;

import store.PreferenceEditor;

public class BackupHelper {
    public static void deleteBackup(SharedPreferences preferences, SharedPreferences other, PreferenceEditor editor,
            String storageName) {}
}
