/*
 * Throttles clicks with SystemClock.elapsedRealtime, which keeps counting through deep sleep and
 * is unaffected by wall-clock changes.
 */
package com.jalverex.memo.login;

import android.os.SystemClock;
import android.view.View;

/** 防连点：距上次有效点击不足 {@link #MIN_CLICK_INTERVAL_MS} 的点击被忽略。 */
public abstract class NoDoubleClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL_MS = 1000L;

    /** Starts one interval back, so the first click always counts even right after boot. */
    private long lastClickTime = -MIN_CLICK_INTERVAL_MS;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // Ignored clicks do not move lastClickTime, so the window runs from the last click that
        // counted. For example, clicks at 0, 600 and 1000 ms fire at 0 and 1000 only.
        if (now - lastClickTime < MIN_CLICK_INTERVAL_MS) {
            return;
        }
        lastClickTime = now;
        onNoDoubleClick(v);
    }

    public abstract void onNoDoubleClick(View v);
}
