/*
 * Wraps single platform calls for window inset animations, inset builders, biometric authenticator
 * selection and keystore user-authentication parameters.
 */
package app.channel;

import android.graphics.Insets;
import android.hardware.biometrics.BiometricPrompt;
import android.security.keystore.KeyGenParameterSpec;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;
import android.view.animation.Interpolator;

public abstract class InsetsCompat {
    public static WindowInsetsAnimation.Bounds newBounds(Insets lowerBound, Insets upperBound) {
        return new WindowInsetsAnimation.Bounds(lowerBound, upperBound);
    }

    public static WindowInsetsAnimation newAnimation(int typeMask, Interpolator interpolator, long duration) {
        // duration is in milliseconds, and typeMask selects which inset types the animation
        // covers.
        return new WindowInsetsAnimation(typeMask, interpolator, duration);
    }

    public static void noOp() {}

    public static void setAllowedAuthenticators(BiometricPrompt.Builder builder, int authenticators) {
        builder.setAllowedAuthenticators(authenticators);
    }

    public static void setUserAuthenticationParameters(KeyGenParameterSpec.Builder builder, int type) {
        // A timeout of 0 seconds requires a fresh authentication of the given type for every use
        // of the key.
        builder.setUserAuthenticationParameters(0, type);
    }

    public static void setDecorFitsSystemWindows(Window window) {
        // Always passes true, so this method can only make the decor view fit system windows,
        // never stop it.
        window.setDecorFitsSystemWindows(true);
    }

    public static void setInsets(WindowInsets.Builder builder, int typeMask, Insets insets) {
        builder.setInsets(typeMask, insets);
    }
}
