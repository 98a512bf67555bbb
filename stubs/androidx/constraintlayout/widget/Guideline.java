// Stand-in for AndroidX constraintlayout's Guideline (Google's Maven repository is unreachable here).
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** An invisible helper view that takes no space. */
public class Guideline extends View {
    public Guideline(Context context) {
        this(context, null);
    }

    public Guideline(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Guideline(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Unlike AndroidX, later setVisibility calls take effect, because setVisibility isn't
        // overridden.
        super.setVisibility(GONE);
    }
}
