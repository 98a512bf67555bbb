// Stand-in for AndroidX appcompat's AppCompatActivity (Google's Maven repository is unreachable here).
package androidx.appcompat.app;

import android.app.Activity;

/** A plain platform Activity: the app calls no AppCompat-only member on it. */
public class AppCompatActivity extends Activity {
}
