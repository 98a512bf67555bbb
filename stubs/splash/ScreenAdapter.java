// Stand-in for AndroidX core-splashscreen's SplashScreen (Google's Maven repository is unreachable here).
package splash;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * install() moves the activity from its splash theme to the theme named by the theme attribute
 * postSplashScreenTheme, if the app declares one. setListener(condition) holds back every frame of
 * the content view, and so keeps the splash window showing, while the condition holds.
 */
public class ScreenAdapter {
    protected final Activity activity;

    public ScreenAdapter(Activity activity) {
        this.activity = activity;
    }

    public void install() {
        int attr = activity.getResources().getIdentifier("postSplashScreenTheme", "attr",
                activity.getPackageName());
        TypedValue value = new TypedValue();
        if (attr != 0 && activity.getTheme().resolveAttribute(attr, value, true) && value.resourceId != 0) {
            activity.setTheme(value.resourceId);
        }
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
