// Stand-in for AndroidX viewbinding's ViewBinding (Google's Maven repository is unreachable here).
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
