/*
 * Supports edge-to-edge screens. enable makes both system bars transparent and lets the window
 * draw under them. apply then pads a root view by the bar sizes. Config decides whether the top
 * and bottom insets are added; the left and right insets are always added.
 */
package com.jalverex.memo.inset;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;

/**
 * 全面屏：内容绘制到系统栏下方，再按配置给根视图加上系统栏高度的 padding。
 */
public final class WindowInsetHelper {

    private WindowInsetHelper() {
    }

    /** 需要避让的系统栏。 */
    public static final class Config {
        /** 顶部避让状态栏。 */
        public boolean top = true;
        /** 底部避让导航栏。 */
        public boolean bottom = true;
    }

    /** 透明系统栏，布局延伸到系统栏下。 */
    public static void enable(Activity activity) {
        Window window = activity.getWindow();
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        // API 30+ uses setDecorFitsSystemWindows; older versions get the same effect from the
        // layout flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false);
        } else {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
    }

    /**
     * The root's own padding is kept and the bar heights are added on top, again on every insets
     * change.
     */
    public static void apply(Activity activity, View root, Config config) {
        // The padding is captured once, so repeated insets passes add to the original padding
        // instead of stacking on each other.
        final int left = root.getPaddingLeft();
        final int top = root.getPaddingTop();
        final int right = root.getPaddingRight();
        final int bottom = root.getPaddingBottom();
        root.setOnApplyWindowInsetsListener((v, insets) -> {
            v.setPadding(left + insets.getSystemWindowInsetLeft(),
                    top + (config.top ? insets.getSystemWindowInsetTop() : 0),
                    right + insets.getSystemWindowInsetRight(),
                    bottom + (config.bottom ? insets.getSystemWindowInsetBottom() : 0));
            return insets;
        });
        // Asks for an insets pass now, so the padding is applied even if insets were already
        // dispatched before the listener was set.
        root.requestApplyInsets();
    }
}
