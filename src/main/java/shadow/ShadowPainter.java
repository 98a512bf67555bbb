package shadow;

import android.graphics.Paint;
import android.graphics.Path;

import androidx.core.view.ViewCompat;

import colors.ColorHelper;

public final class ShadowPainter {
    /**
     * Ambient gradients use 3 stops and spot gradients use 4. The spot stops repeat 0.0, so its
     * first two colours start at the same offset.
     */
    public static final int[] ambientColors = new int[3];
    public static final float[] ambientStops = new float[]{0.0f, 0.5f, 1.0f};
    public static final int[] spotColors = new int[4];
    public static final float[] spotStops = new float[]{0.0f, 0.0f, 0.5f, 1.0f};
    public final Path path = new Path();
    public final Paint fillPaint;
    public final Paint strokePaint;
    public final Paint clearPaint = new Paint();
    public final Paint ambientPaint = new Paint();
    /**
     * All three colours are black, with alpha 68, 20 and 0 out of 255.
     */
    public final int ambientAlpha = ColorHelper.withAlpha(ViewCompat.MEASURED_STATE_MASK, 68);
    public final int spotAlpha = ColorHelper.withAlpha(ViewCompat.MEASURED_STATE_MASK, 20);
    public final int transparentAlpha = ColorHelper.withAlpha(ViewCompat.MEASURED_STATE_MASK, 0);

    public ShadowPainter() {
        this.ambientPaint.setColor(this.ambientAlpha);
        this.clearPaint.setColor(0);
        // 4 is Paint.DITHER_FLAG. strokePaint copies fillPaint, so it also starts with the FILL
        // style.
        this.fillPaint = new Paint(4);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.strokePaint = new Paint(this.fillPaint);
    }
}
