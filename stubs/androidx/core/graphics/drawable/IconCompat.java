// Stand-in for AndroidX core's IconCompat (Google's Maven repository is unreachable here).
package androidx.core.graphics.drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;

/** Wraps a platform Icon. */
public class IconCompat {
    private final Icon icon;

    private IconCompat(Icon icon) {
        this.icon = icon;
    }

    public static IconCompat createWithBitmap(Bitmap bitmap) {
        return new IconCompat(Icon.createWithBitmap(bitmap));
    }

    public static IconCompat createFromIcon(Icon icon) {
        return new IconCompat(icon);
    }

    public Icon toIcon(Context context) {
        return icon;
    }
}
