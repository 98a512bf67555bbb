// Stand-in for AndroidX coordinatorlayout's CoordinatorLayout (Google's Maven repository is unreachable here).
package androidx.coordinatorlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Stacks its children like a FrameLayout, as a CoordinatorLayout without behaviors does. */
public class CoordinatorLayout extends FrameLayout {
    /**
     * The layout_anchor and layout_behavior attributes are ignored here, unlike AndroidX.
     */
    public CoordinatorLayout(Context context) {
        super(context);
    }

    public CoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
