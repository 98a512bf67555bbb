// Stand-in for AndroidX core-splashscreen's SplashScreen (Google's Maven repository is unreachable here).
package splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * setListener(condition) holds back every frame of the content view, and so keeps the splash
 * window showing, while the condition holds. The app has no theme to switch to, so install() has
 * nothing to do.
 */
public class ScreenAdapter {
    protected final Activity activity;

    public ScreenAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * AndroidX's install() switches the activity to the theme its postSplashScreenTheme attribute
     * names; this empty one keeps the activity's theme.
     */
    public void install() {
    }

    public void setListener(SplashCondition condition) {
        View content = activity.findViewById(android.R.id.content);
        content.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (condition.shouldKeepOnScreen()) {
                    return false;
                }
                content.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }
}
