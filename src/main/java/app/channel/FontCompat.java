/*
 * Builds typeface fallback and font family builders, creates video codec performance points, and
 * forwards attribute data for styleable inspection to CoordinatorLayout and RecyclerView. Each
 * method makes exactly one platform call with its arguments.
 */
package app.channel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.media.MediaCodecInfo;
import android.util.AttributeSet;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

public abstract class FontCompat {
    public static Typeface.CustomFallbackBuilder newFallbackBuilder(FontFamily family) {
        return new Typeface.CustomFallbackBuilder(family);
    }

    public static FontFamily.Builder newFamilyBuilder(Font font) {
        return new FontFamily.Builder(font);
    }

    public static MediaCodecInfo.VideoCapabilities.PerformancePoint defaultPerformancePoint() {
        // Width 1280, height 720 and frame rate 60, in the same argument order that
        // newPerformancePoint uses.
        return new MediaCodecInfo.VideoCapabilities.PerformancePoint(1280, 720, 60);
    }

    public static MediaCodecInfo.VideoCapabilities.PerformancePoint newPerformancePoint(int width, int height,
            int frameRate) {
        return new MediaCodecInfo.VideoCapabilities.PerformancePoint(width, height, frameRate);
    }

    public static void noOp() {}

    public static void setSystemFallback(Typeface.CustomFallbackBuilder builder, String familyName) {
        // The named system family is used after the builder's custom families when none of them
        // has a glyph.
        builder.setSystemFallback(familyName);
    }

    public static void saveCoordinatorAttributes(CoordinatorLayout layout, Context context, int[] styleable,
            AttributeSet set, TypedArray array) {
        // Unlike saveRecyclerAttributes, the default style attribute here is a fixed constant
        // rather than a parameter; the default style resource is 0 in both.
        layout.saveAttributeDataForStyleable(context, styleable, set, array, 2130968933, 0);
    }

    public static void saveRecyclerAttributes(RecyclerView view, Context context, int[] styleable, AttributeSet set,
            TypedArray array, int defStyleAttr) {
        view.saveAttributeDataForStyleable(context, styleable, set, array, defStyleAttr, 0);
    }
}
