// Stand-in for AndroidX constraintlayout's ConstraintLayout (Google's Maven repository is unreachable here).
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Lays its children out like a FrameLayout (gravity and margins); constraint attributes are not solved. */
public class ConstraintLayout extends FrameLayout {
    /**
     * Children sized 0dp stay zero-sized here, while AndroidX stretches them between constraints.
     */
    public ConstraintLayout(Context context) {
        super(context);
    }

    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
