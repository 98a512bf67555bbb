// Stand-in for AndroidX core's IconCompat (Google's Maven repository is unreachable here).
package androidx.core.graphics.drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;

/** Wraps a platform Icon; the single-letter names are the ones the app calls. */
public class IconCompat {
    private final Icon icon;

    private IconCompat(Icon icon) {
        this.icon = icon;
    }

    /** createWithBitmap. */
    public static IconCompat f(Bitmap bitmap) {
        return new IconCompat(Icon.createWithBitmap(bitmap));
    }

    /** createFromIcon. */
    public static IconCompat d(Icon icon) {
        return new IconCompat(icon);
    }

    /** toIcon. */
    public Icon j(Context context) {
        return icon;
    }
}
