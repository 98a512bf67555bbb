/*
 * Builds rounded rectangle drawables and converts between dp and pixels using the application's
 * display density. It also reads screen size and the screen size class from a given context. The
 * drawable helpers pass every size through dp2px, so callers give sizes in dp.
 */
package com.jalverex.memo.utils;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

import com.jalverex.memo.MemoApplication;

public final class DisplayUtils {
    private DisplayUtils() {
    }

    public static GradientDrawable createRectangleBackground(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        // The radius is in dp; for example, 8dp at density 3.0 becomes 24px.
        drawable.setCornerRadius(dp2px(radius));
        return drawable;
    }

    public static GradientDrawable createRectangleBackground(int color, int strokeColor,
            int strokeWidth, float radius) {
        GradientDrawable drawable = createRectangleBackground(color, radius);
        // strokeWidth is in dp and is converted like the radius; the stroke is added on top of the
        // fill and corners set by the simpler overload.
        drawable.setStroke(dp2px(strokeWidth), strokeColor);
        return drawable;
    }

    public static int dp2px(float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel for non-negative input: 10dp
        // at density 2.75 is 27.5, plus 0.5 is 28.0, which gives 28.
        return (int) (dp * MemoApplication.getInstance().getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * px 转 dp，使用系统显示参数的 density
     *
     * @param px pixel
     * @return origin dp
     */
    public static int px2dpOriginal(float px) {
        // Divides by the density from the application's getSystemMetrics rather than from its
        // resources, and rounds the same way as dp2px.
        return (int) (px / MemoApplication.getInstance().getSystemMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isTablet(Context context) {
        // Because the masked value is compared with >=, both the LARGE and XLARGE size classes
        // count as a tablet.
        return (context.getResources().getConfiguration().screenLayout
                & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK) >= android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
