// Stand-in for AndroidX core-splashscreen's SplashScreen.KeepOnScreenCondition (Google's Maven repository is unreachable here).
package splash;

public interface SplashCondition {
    /** True while the splash screen must stay up. */
    boolean shouldKeepOnScreen();
}
