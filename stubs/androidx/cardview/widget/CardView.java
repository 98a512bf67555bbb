// Stand-in for AndroidX cardview's CardView (Google's Maven repository is unreachable here).
package androidx.cardview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Stacks its children like a FrameLayout; the card look comes from the layout's background. */
public class CardView extends FrameLayout {
    /**
     * Ignores cardCornerRadius, cardElevation and cardBackgroundColor, which AndroidX's CardView
     * draws.
     */
    public CardView(Context context) {
        super(context);
    }

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
