// Stand-in for AndroidX core-splashscreen's API 31 SplashScreen implementation (Google's Maven repository is unreachable here).
package splashapi;

import android.app.Activity;

import splash.ScreenAdapter;

/**
 * From API 31 the system draws the splash window itself; it stays up until the activity draws its
 * first frame, so the same pre-draw hold keeps it showing.
 */
public class ScreenAdapter31 extends ScreenAdapter {
    /**
     * Overrides nothing, unlike AndroidX's API 31 implementation.
     */
    public ScreenAdapter31(Activity activity) {
        super(activity);
    }
}
