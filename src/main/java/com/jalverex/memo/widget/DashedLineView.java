/*
 * Draws one anti-aliased dashed line through the middle of the view in the timeline line colour.
 * Every constructor calls init, which sets up the paint once, and onDraw only picks the line's
 * direction from the view's current size.
 */
package com.jalverex.memo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.jalverex.memo.AppResourceIds;
import com.jalverex.memo.utils.DisplayUtils;

public class DashedLineView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DashedLineView(Context context) {
        super(context);
        init();
    }

    public DashedLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DashedLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(ContextCompat.getColor(getContext(), AppResourceIds.color.timeline_line));
        // dp2px(0.5f) can come out below one pixel, so the stroke width is clamped to at least 1
        // px.
        paint.setStrokeWidth(Math.max(1f, DisplayUtils.dp2px(0.5f)));
        float dash = DisplayUtils.dp2px(3f);
        // Equal on and off lengths give a dash and a gap of the same converted 3 dp length,
        // repeating from the start of the line (phase 0).
        paint.setPathEffect(new DashPathEffect(new float[]{dash, dash}, 0f));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // x and y are the centre, so a 4x40 view draws a vertical line at x = 2 from top to
        // bottom.
        float x = getWidth() / 2f;
        float y = getHeight() / 2f;
        // Vertical line when the view is at least as tall as it is wide, horizontal otherwise
        if (getHeight() >= getWidth()) {
            canvas.drawLine(x, 0, x, getHeight(), paint);
        } else {
            canvas.drawLine(0, y, getWidth(), y, paint);
        }
    }
}
