// Stand-in for AndroidX core's ViewCompat (Google's Maven repository is unreachable here).
package androidx.core.view;

public class ViewCompat {
    /** Bits of a measured size that hold its state, as View.MEASURED_STATE_MASK. */
    public static final int MEASURED_STATE_MASK = 0xff000000;
}
