/*
 * Makes layouts scale with screen width. applyFixedFont pins fontScale to 1 on a copied
 * configuration. adapt rewrites both the application's and the activity's DisplayMetrics so that
 * 375 dp always spans the width. Both sets of metrics get the same density value.
 */
package com.jalverex.memo.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * 屏幕适配：固定字体缩放，并按设计稿宽度换算逻辑密度。
 */
public final class DensityAdapter {

    /** 设计稿宽度（dp）：屏幕宽度总是对应这么多 dp。 */
    private static final float DESIGN_WIDTH_DP = 375f;

    private DensityAdapter() {
    }

    /** 返回 fontScale 为 1 的 context，忽略系统字体大小设置。 */
    public static Context applyFixedFont(Context context) {
        // The configuration is copied, so the original context's configuration is left untouched.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.fontScale = 1f;
        return context.createConfigurationContext(config);
    }

    /**
     * Sets the application's and the activity's density so the screen is DESIGN_WIDTH_DP wide.
     * For example, 1080 px gives density 2.88 and densityDpi 460. The original values stay in
     * MemoApplication.getSystemMetrics().
     */
    public static void adapt(Activity activity, Application application) {
        DisplayMetrics appMetrics = application.getResources().getDisplayMetrics();
        // The width is read from the application's metrics before they are rewritten. For example,
        // 720 px gives 720 / 375 = 1.92.
        float density = appMetrics.widthPixels / DESIGN_WIDTH_DP;
        apply(appMetrics, density);
        apply(activity.getResources().getDisplayMetrics(), density);
    }

    private static void apply(DisplayMetrics metrics, float density) {
        metrics.density = density;
        // Fonts scale like dp, as BaseActivity.getResources also enforces.
        metrics.scaledDensity = density;
        // DENSITY_DEFAULT is 160, so a density of 1.92 gives 307.2, which is truncated to a
        // densityDpi of 307.
        metrics.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
    }
}
