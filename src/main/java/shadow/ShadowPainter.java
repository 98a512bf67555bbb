/*
 * Holds a reusable Path and Paints plus shared gradient color and stop arrays. The constructor
 * sets fixed paint colors and builds a dithered fill paint, which the stroke paint copies.
 */
package shadow;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import colors.ColorHelper;

public final class ShadowPainter {
    /**
     * These arrays are static and zero-filled, so all instances share them. Each color array has
     * the same length as its stop array, as gradient shaders require.
     */
    public static final int[] ambientColors = new int[3];
    public static final float[] ambientStops = new float[]{0.0f, 0.5f, 1.0f};
    public static final int[] spotColors = new int[4];
    /**
     * The two leading zero stops place the first two colors at the same position.
     */
    public static final float[] spotStops = new float[]{0.0f, 0.0f, 0.5f, 1.0f};
    public final Path path = new Path();
    public final Paint fillPaint;
    public final Paint strokePaint;
    public final Paint clearPaint = new Paint();
    public final Paint ambientPaint = new Paint();
    public final int ambientAlpha = ColorHelper.withAlpha(Color.BLACK, 68);
    public final int spotAlpha = ColorHelper.withAlpha(Color.BLACK, 20);
    public final int transparentAlpha = ColorHelper.withAlpha(Color.BLACK, 0);

    public ShadowPainter() {
        this.ambientPaint.setColor(this.ambientAlpha);
        this.clearPaint.setColor(Color.TRANSPARENT);
        // strokePaint copies fillPaint, so it also starts with the FILL style.
        this.fillPaint = new Paint(Paint.DITHER_FLAG);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.strokePaint = new Paint(this.fillPaint);
    }
}
